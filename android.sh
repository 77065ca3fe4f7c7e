#!/bin/sh
# Run by Maven (exec-maven-plugin, generate-sources) once maven-dependency-plugin has copied the .aar files
# to target/aar. $1 = compile classpath (holds android-all). Needs Debian's aapt and android-framework-res.
set -e
PKG=com.dortalin.android.pillreminder.free FW=/usr/share/android-framework-res/framework-res.apk
cd target && rm -rf flat gen stub && mkdir -p flat gen classes stub/values
for a in aar/*.aar; do # as in an APK, the libraries' classes go with ours
  d=${a%.aar} && rm -rf $d && unzip -qo $a -d $d
  for j in $d/classes.jar $d/libs/*.jar; do [ ! -f $j ] || unzip -qo $j -d classes; done
  [ ! -s $d/R.txt ] || P=$P:$(grep -o 'package="[^"]*"' $d/AndroidManifest.xml | cut -d'"' -f2)
done
# aapt2 10 predates <macro> (material >= 1.6): inline them
sed -n 's#^ *<macro name="\([^"]*\)">\(.*\)</macro>#s|@macro/\1\\b|\2|g#p' aar/*/res/values/values.xml > macros.sed
grep -rlE '<macro |@macro/' aar/*/res | xargs -r sed -i -e '/<macro /d' -f macros.sed
for d in aar/*/res; do aapt2 compile --dir $d -o flat/$(basename ${d%/res}).zip; done
# Debian's framework-res is API 29. A stub "android" package declares API 35's attrs, colors... with their
# real ids; it goes after framework-res in -I so that the names both have keep API 29's formats and enums.
javap -cp "$1" -constants 'android.R$attr' 'android.R$color' 'android.R$dimen' 'android.R$drawable' 'android.R$string' |
  awk -F'[ $=;]+' 'BEGIN{print "<resources>"} /class android.R/{t=$5} /int .* = /{printf "<%s name=\"%s\"%s<public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>\n",
    t=="attr"?"attr":"item type=\""t"\"", $6, t=="attr"?"/>":">@null</item>", t, $6, $7} END{print "</resources>"}' > stub/values/public.xml
echo '<manifest package="android"/>' > stub.xml
aapt2 compile --dir stub -o stub.zip && aapt2 link --manifest stub.xml -o stub.apk stub.zip
# the committed R.java's ids become aapt2 stable ids (style names: '_' back to '.')
awk -F'[ =;]+' -v p=$PKG '/class [a-z]* \{/{t=$6} /final int /{n=$6; if (t=="style") gsub("_", ".", n); print p ":" t "/" n " = " $7}' \
  ../src/main/java/$(echo $PKG | tr . /)/R.java > ids.txt
aapt2 compile --dir ../src/main/res -o app.zip
aapt2 link -o resources.ap_ -I $FW -I stub.apk --manifest ../src/main/AndroidManifest.xml --auto-add-overlay -A ../src/main/assets \
  $(for f in flat/*.zip; do echo -R $f; done) -R app.zip --stable-ids ids.txt --java gen --extra-packages ${P#:}
rm gen/$(echo $PKG | tr . /)/R.java # the committed R.java stays the app's R
