/*
 * Exposes an on-device SQLite database of ten tables as an Android content provider:
 * prescriptions, their details and reminders, patients, doctors, pharmacies, appointments, a
 * medication log, vital readings and notes. Each request's URI is compared with a type's
 * CONTENT_URI to pick one table, and an unmatched URI throws IllegalArgumentException. Deletes and
 * updates take the row id from the URI's second path segment. Deletes also remove or zero
 * dependent rows in other tables, and renames copy the new name into rows that store it. Every
 * change is announced through the ContentResolver so that cursors registered with
 * setNotificationUri are told about it.
 */
package com.dortalin.android.pillreminder.free.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

public class DBProvider extends ContentProvider {

	/**
	 * File name of the database; DatabaseHelper opens this name and onCreate resolves its full
	 * path with getDatabasePath.
	 */
	private static final String DATABASE_NAME = "shapills.db";
	/**
	 * When this is raised, SQLiteOpenHelper calls onUpgrade on existing installs, which drops
	 * every table and recreates them empty.
	 */
	private static final int DATABASE_VERSION = 2;
	private static final String PRESCRIPTION = "prescription";
	private static final String PRESCRIPTION_DETAILS = "pres_details";
	private static final String PRESCRIPTION_REMINDER = "pres_reminder";
	private static final String NOTES = "notes";
	private static final String PATIENT = "patient";
	private static final String DOCTOR = "doctor";
	private static final String PHARMACY = "pharmacy";
	private static final String APPOINTMENTS = "appointment";
	private static final String MEDLOG = "medlog";
	private static final String VITAL = "vital";

	/**
	 * The authority for the provider.
	 */
	public static final String AUTHORITY = "com.dortalin.android.pillreminder.free";

	/**
	 * Column types follow SQLite affinity rules: "LONG" has no recognised substring, so those
	 * columns get NUMERIC affinity. Ids of other rows such as PATIENT_ID are declared TEXT here.
	 */
	static String DATABASE_CREATE1 = "create table " + PRESCRIPTION + "( "
			+ BaseColumns._ID + " INTEGER PRIMARY KEY  , "
			+ Prescription.PRESCRIPTION_NAME + " TEXT  , "
			+ Prescription.PATIENT_ID + " TEXT  , " + Prescription.PATIENT_NAME
			+ " TEXT  , " + Prescription.START_DATE + " LONG  , "
			+ Prescription.END_DATE + " LONG  , "
			+ Prescription.SCHEDULE_PATTERN + " INTEGER  , "
			+ Prescription.MEDICINE_TYPE + " TEXT  , "
			+ Prescription.INTERVAL + " INTEGER  , "
			+ Prescription.BEFORE_AFTER_FOOD + " TEXT  , "
			+ Prescription.REASON + " TEXT  , "
			+ Prescription.EXTRA_THREE + " TEXT  , "
			+ Prescription.EXTRA_FOUR + " TEXT  , "
			+ Prescription.CREATED_DATE + " LONG  " + "); ";

	static String DATABASE_CREATE2 = "create table "
			+ PRESCRIPTION_DETAILS + "( " + BaseColumns._ID
			+ " INTEGER PRIMARY KEY  , "
			+ PrescriptionDetails.PRESCRIPTION_ID
			+ " TEXT  , " + PrescriptionDetails.MEDICATION_ALIAS
			+ " TEXT  , " + PrescriptionDetails.PRESCRIPTION_NUMBER
			+ " TEXT  , " + PrescriptionDetails.PRESCRIPTION_DATE
			+ " LONG  , " + PrescriptionDetails.INSTRUCTIONS
			+ " TEXT  , " + PrescriptionDetails.REASON
			+ " TEXT  , " + PrescriptionDetails.DESCRIPTION
			+ " TEXT  , " + PrescriptionDetails.SIDE_EFFECTS
			+ " TEXT  , " + PrescriptionDetails.REACTIONS
			+ " TEXT  , " + PrescriptionDetails.TAKE_WITH
			+ " TEXT  , " + PrescriptionDetails.DOCTOR_ID
			+ " LONG  , " + PrescriptionDetails.PHARMACY_ID
			+ " LONG  , " + PrescriptionDetails.QUANTITY
			+ " INTEGER  , " + PrescriptionDetails.AMOUNT
			+ " TEXT  , " + PrescriptionDetails.EXTRA_ONE
			+ " TEXT  , " + PrescriptionDetails.EXTRA_TWO
			+ " TEXT  , " + PrescriptionDetails.EXTRA_THREE
			+ " TEXT  , " + PrescriptionDetails.EXTRA_FOUR
			+ " TEXT  " + "); ";

	static String DATABASE_CREATE3 = "create table "
			+ PRESCRIPTION_REMINDER + "( " + BaseColumns._ID
			+ " INTEGER PRIMARY KEY  , "
			+ PrescriptionReminder.PRESCRIPTION_ID
			+ " TEXT  , " + PrescriptionReminder.REMINDER_HOURS
			+ " LONG  , " + PrescriptionReminder.REMINDER_MINUTES
			+ " LONG  , " + PrescriptionReminder.DAY
			+ " INTEGER  , " + PrescriptionReminder.DOSAGE
			+ " INTEGER  , " + PrescriptionReminder.NEXT_REMINDER
			+ " LONG  , " + PrescriptionReminder.IS_ALARM_ON
			+ " INTEGER  , " + PrescriptionReminder.EXTRA_ONE
			+ " TEXT  , " + PrescriptionReminder.EXTRA_TWO
			+ " TEXT  , " + PrescriptionReminder.EXTRA_THREE
			+ " TEXT  , " + PrescriptionReminder.EXTRA_FOUR
			+ " TEXT  " + "); ";

	/**
	 * Appears last in statements, after DATABASE_CREATE9. No table declares foreign keys, so the
	 * order of creation does not matter.
	 */
	static String DATABASE_CREATE10 = "create table "
			+ NOTES + "( " + BaseColumns._ID
			+ " INTEGER PRIMARY KEY  , "
			+ Note.DATE
			+ " LONG  , " + Note.NOTE
			+ " TEXT  , " + Note.CREATED_DATE
			+ " LONG  " + "); ";

	static String DATABASE_CREATE4 = "create table "
			+ PATIENT + "( " + BaseColumns._ID
			+ " INTEGER PRIMARY KEY  , " + Patient.NAME
			+ " TEXT  , " + Patient.AGE
			+ " INTEGER  , " + Patient.EXTRA_ONE
			+ " TEXT  , " + Patient.EXTRA_TWO
			+ " TEXT  , " + Patient.EXTRA_THREE
			+ " TEXT  , " + Patient.EXTRA_FOUR
			+ " TEXT  " + "); ";

	static String DATABASE_CREATE5 = "create table "
			+ DOCTOR + "( " + BaseColumns._ID
			+ " INTEGER PRIMARY KEY  , " + Doctor.NAME
			+ " TEXT  , " + Doctor.SPECIALITY
			+ " TEXT  , " + Doctor.PHONE
			+ " TEXT  , " + Doctor.FAX
			+ " TEXT  , " + Doctor.EMAIL
			+ " TEXT  , " + Doctor.WEBSITE
			+ " TEXT  , " + Doctor.ADDRESS
			+ " TEXT  , " + Doctor.NOTE
			+ " TEXT  , " + Doctor.TIMING
			+ " TEXT  , " + Doctor.EXTRA_ONE
			+ " TEXT  , " + Doctor.EXTRA_TWO
			+ " TEXT  , " + Doctor.EXTRA_THREE
			+ " TEXT  , " + Doctor.CREATED_DATE
			+ " LONG  " + "); ";

	static String DATABASE_CREATE6 = "create table "
			+ PHARMACY + "( " + BaseColumns._ID
			+ " INTEGER PRIMARY KEY  , " + Pharmacy.NAME
			+ " TEXT  , " + Pharmacy.PHONE
			+ " TEXT  , " + Pharmacy.FAX
			+ " TEXT  , " + Pharmacy.EMAIL
			+ " TEXT  , " + Pharmacy.WEBSITE
			+ " TEXT  , " + Pharmacy.ADDRESS
			+ " TEXT  , " + Pharmacy.NOTE
			+ " TEXT  , " + Pharmacy.EXTRA_ONE
			+ " TEXT  , " + Pharmacy.EXTRA_TWO
			+ " TEXT  , " + Pharmacy.EXTRA_THREE
			+ " TEXT  , " + Pharmacy.CREATED_DATE
			+ " LONG  " + "); ";

	static String DATABASE_CREATE7 = "create table "
			+ APPOINTMENTS + "( " + BaseColumns._ID
			+ " INTEGER PRIMARY KEY  , " + Appointments.TITLE
			+ " TEXT  , " + Appointments.PATIENT_ID
			+ " LONG  , " + Appointments.DOCTOR_ID
			+ " LONG  , " + Appointments.DATE_AND_TIME
			+ " LONG  , " + Appointments.NOTIFY_BEFORE
			+ " INTEGER  , " + Appointments.NOTE
			+ " TEXT  , " + Appointments.REMINDER
			+ " LONG  , " + Appointments.EXTRA_ONE
			+ " TEXT  , " + Appointments.EXTRA_TWO
			+ " TEXT  , " + Appointments.EXTRA_THREE
			+ " TEXT  , " + Appointments.CREATED_DATE
			+ " LONG  " + "); ";

	static String DATABASE_CREATE8 = "create table "
			+ MEDLOG + "( " + BaseColumns._ID
			+ " INTEGER PRIMARY KEY  , " + MedLog.PATIENT_ID
			+ " LONG  , " + MedLog.PATIENT_NAME
			+ " TEXT  , " + MedLog.PRESCRIPTION_ID
			+ " LONG  , " + MedLog.PRESCRIPTION_NAME
			+ " TEXT  , " + MedLog.PRESCRIPTION_REMINDER_ID
			+ " LONG  , " + MedLog.STATUS
			+ " INTEGER  , " + MedLog.TAKEN_DOSAGE
			+ " INTEGER  , " + MedLog.TAKEN_DATE
			+ " LONG  , " + MedLog.SCHEDULED_DATE
			+ " LONG  , " + MedLog.MEDICINE_TYPE
			+ " TEXT  , " + MedLog.HOW_DO_YOU_FEEL
			+ " INTEGER  , " + MedLog.NOTE
			+ " TEXT  , " + MedLog.EXTRA_ONE
			+ " TEXT  , " + MedLog.EXTRA_TWO
			+ " TEXT  , " + MedLog.EXTRA_THREE
			+ " TEXT  , " + MedLog.CREATED_DATE
			+ " LONG  " + "); ";

	static String DATABASE_CREATE9 = "create table "
			+ VITAL + "( " + BaseColumns._ID
			+ " INTEGER PRIMARY KEY  , " + Vital.DATE
			+ " LONG  , " + Vital.PATIENT_ID
			+ " LONG  , " + Vital.PATIENT_NAME
			+ " TEXT  , " + Vital.PART_OF_DAY
			+ " INTEGER  , " + Vital.EXERCISE
			+ " INTEGER  , " + Vital.PULSE
			+ " TEXT  , " + Vital.TEMP
			+ " TEXT  , " + Vital.WEIGHT
			+ " TEXT  , " + Vital.GLUCOSE
			+ " TEXT  , " + Vital.HBA1C
			+ " TEXT  , " + Vital.PAIN
			+ " INTEGER  , " + Vital.BP_NUMERATOR
			+ " TEXT  , " + Vital.BP_DENOMINATOR
			+ " TEXT  , " + Vital.OXYGEN
			+ " TEXT  , " + Vital.NOTE
			+ " TEXT  , " + Vital.EXTRA_ONE
			+ " TEXT  , " + Vital.EXTRA_TWO
			+ " TEXT  , " + Vital.EXTRA_THREE
			+ " TEXT  , " + Vital.CREATED_DATE
			+ " LONG  " + "); ";


	/**
	 * DatabaseHelper.onCreate runs every string here once. A new table must be added both here and
	 * to the DROP list in onUpgrade, or an upgrade leaves it in place and the create fails.
	 */
	static String[] statements = {DATABASE_CREATE1, DATABASE_CREATE2, DATABASE_CREATE3,
		DATABASE_CREATE4, DATABASE_CREATE5, DATABASE_CREATE6,
		DATABASE_CREATE7, DATABASE_CREATE8, DATABASE_CREATE9, DATABASE_CREATE10};

	/**
	 * Created in onCreate and shared by every request. SQLiteOpenHelper opens the database lazily
	 * on the first getWritableDatabase call.
	 */
	private DatabaseHelper mOpenHelper;

	@Override
	public boolean onCreate() {
		mOpenHelper = new DatabaseHelper(getContext());
		// Publishes this database's absolute file path in a static field of DBExportImport, so
		// that class can find the file without its own Context.
		DBExportImport.DATA_DIRECTORY_DATABASE = getContext().getDatabasePath(DATABASE_NAME);
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {

		// Only the exact base CONTENT_URI of each type matches here. A URI with an id appended
		// falls through to the exception, so callers must filter by _id in selection.
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		// Get the database and run the query

		if (uri.equals(Prescription.CONTENT_URI)) {
			qb.setTables(PRESCRIPTION);
		} else if (uri.equals(PrescriptionDetails.CONTENT_URI)) {
			qb.setTables(PRESCRIPTION_DETAILS);
		} else if (uri.equals(PrescriptionReminder.CONTENT_URI)) {
			qb.setTables(PRESCRIPTION_REMINDER);
		} else if (uri.equals(Patient.CONTENT_URI)) {
			qb.setTables(PATIENT);
		} else if (uri.equals(Doctor.CONTENT_URI)) {
			qb.setTables(DOCTOR);
		} else if (uri.equals(Pharmacy.CONTENT_URI)) {
			qb.setTables(PHARMACY);
		} else if (uri.equals(Appointments.CONTENT_URI)) {
			qb.setTables(APPOINTMENTS);
		} else if (uri.equals(MedLog.CONTENT_URI)) {
			qb.setTables(MEDLOG);
		} else if (uri.equals(Vital.CONTENT_URI)) {
			qb.setTables(VITAL);
		} else if (uri.equals(Note.CONTENT_URI)) {
			qb.setTables(NOTES);
		} else {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// The writable handle is used for reads too. Because the helper is shared, this returns
		// the same open database on every call.
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();

		Cursor ret = qb.query(db, projection, selection, selectionArgs, null,
				null, sortOrder);
		// Registers the cursor on the request URI. Later notifyChange calls on that URI, or on
		// URIs below it, reach its observers.
		ret.setNotificationUri(getContext().getContentResolver(), uri);
		return ret;
	}

	/**
	 * Same table routing as the standard query, plus GROUP BY and HAVING. This overload is not
	 * part of ContentProvider, so it is reachable only through a direct DBProvider reference. The
	 * parameter order is having then groupBy, while the builder call below takes groupBy then
	 * having.
	 */
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder, String having,
			String groupBy) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		// Get the database and run the query

		if (uri.equals(Prescription.CONTENT_URI)) {
			qb.setTables(PRESCRIPTION);
		} else if (uri.equals(PrescriptionDetails.CONTENT_URI)) {
			qb.setTables(PRESCRIPTION_DETAILS);
		} else if (uri.equals(PrescriptionReminder.CONTENT_URI)) {
			qb.setTables(PRESCRIPTION_REMINDER);
		} else if (uri.equals(Patient.CONTENT_URI)) {
			qb.setTables(PATIENT);
		} else if (uri.equals(Doctor.CONTENT_URI)) {
			qb.setTables(DOCTOR);
		} else if (uri.equals(Pharmacy.CONTENT_URI)) {
			qb.setTables(PHARMACY);
		} else if (uri.equals(Appointments.CONTENT_URI)) {
			qb.setTables(APPOINTMENTS);
		} else if (uri.equals(MedLog.CONTENT_URI)) {
			qb.setTables(MEDLOG);
		} else if (uri.equals(Vital.CONTENT_URI)) {
			qb.setTables(VITAL);
		} else if (uri.equals(Note.CONTENT_URI)) {
			qb.setTables(NOTES);
		} else {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		Cursor ret = qb.query(db, projection, selection, selectionArgs, groupBy,
				having, sortOrder);
		ret.setNotificationUri(getContext().getContentResolver(), uri);
		return ret;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
		// Validate the requested uri

		ContentValues values;
		// Works on a copy, so the caller's ContentValues is not changed and a null argument
		// becomes an empty set of values.
		if (initialValues != null) {
			values = new ContentValues(initialValues);
		} else {
			values = new ContentValues();
		}

		Uri contentUri;
		String tableName;
		// Each branch except Vital requires one column, checked by key presence only. A key that
		// is present with a null value passes. Vital rows can be inserted with no columns at all.
		if (uri.equals(Prescription.CONTENT_URI)) {
			contentUri = Prescription.CONTENT_URI;

			if (!values.containsKey(Prescription.PATIENT_ID)) {
				throw new IllegalArgumentException(
						"Patient name is missing ");
			}

			tableName = PRESCRIPTION;
		} else if (uri.equals(PrescriptionDetails.CONTENT_URI)) {
			contentUri = PrescriptionDetails.CONTENT_URI;

			if (!values.containsKey(PrescriptionDetails.PRESCRIPTION_ID)) {
				throw new IllegalArgumentException(
						"Prescription Id is missing ");
			}

			tableName = PRESCRIPTION_DETAILS;
		} else if (uri.equals(PrescriptionReminder.CONTENT_URI)) {
			contentUri = PrescriptionReminder.CONTENT_URI;

			if (!values.containsKey(PrescriptionReminder.PRESCRIPTION_ID)) {
				throw new IllegalArgumentException(
						"Prescription Id is missing ");
			}

			tableName = PRESCRIPTION_REMINDER;
		} else if (uri.equals(Patient.CONTENT_URI)) {
			contentUri = Patient.CONTENT_URI;

			if (!values.containsKey(Patient.NAME)) {
				throw new IllegalArgumentException("Patient Name is missing ");
			}

			tableName = PATIENT;
		} else if (uri.equals(Doctor.CONTENT_URI)) {
			contentUri = Doctor.CONTENT_URI;

			if (!values.containsKey(Doctor.NAME)) {
				throw new IllegalArgumentException("Doctor Name is missing ");
			}

			tableName = DOCTOR;
		} else if (uri.equals(Pharmacy.CONTENT_URI)) {
			contentUri = Pharmacy.CONTENT_URI;

			if (!values.containsKey(Pharmacy.NAME)) {
				throw new IllegalArgumentException("Pharmacy Name is missing ");
			}

			tableName = PHARMACY;
		} else if (uri.equals(Appointments.CONTENT_URI)) {
			contentUri = Appointments.CONTENT_URI;

			if (!values.containsKey(Appointments.TITLE)) {
				throw new IllegalArgumentException(
						"Appointments Title is missing ");
			}

			tableName = APPOINTMENTS;
		} else if (uri.equals(MedLog.CONTENT_URI)) {
			contentUri = MedLog.CONTENT_URI;

			if (!values.containsKey(MedLog.PATIENT_ID)) {
				throw new IllegalArgumentException("Patient Id is missing ");
			}

			tableName = MEDLOG;
		} else if (uri.equals(Vital.CONTENT_URI)) {
			contentUri = Vital.CONTENT_URI;

			tableName = VITAL;
		} else if (uri.equals(Note.CONTENT_URI)) {
			contentUri = Note.CONTENT_URI;

			if (!values.containsKey(Note.NOTE)) {
				throw new IllegalArgumentException("Note is missing ");
			}

			tableName = NOTES;
		} else {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		// SQLiteDatabase.insert returns -1 on failure rather than throwing, so the check below
		// turns that into an SQLException.
		long rowId = db.insert(tableName, null, values);
		if (rowId > 0) {
			// For a new row 12, the returned and notified URI is the type's CONTENT_URI with "/12"
			// appended. Observers of the base URI are told as well, because notifyChange reaches
			// descendants.
			Uri url = ContentUris.withAppendedId(contentUri, rowId);
			getContext().getContentResolver().notifyChange(url, null);

			return url;
		}

		throw new SQLException("Failed to insert row into " + uri);
	}

	@Override
	public int delete(Uri uri, String initialWhere, String[] whereArgs) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		int count;
		// Stays empty when the URI has no id segment. In that case the branch further down deletes
		// by initialWhere alone.
		String rowId = "";
		try {
			// For path segments [table, 5] this yields "5", and the URI is rebuilt without "/5" so
			// it can equal a base CONTENT_URI. With only one segment, get(1) throws, the empty
			// catch ignores it, and uri is left unchanged.
			rowId = uri.getPathSegments().get(1);
			uri = Uri.parse(uri.toString().replace("/" + rowId, ""));
		} catch (Exception ee) {
		}
		String tableName;

		if (uri.equals(Prescription.CONTENT_URI)) {
			// Removes the prescription's details and reminders. Medication log rows are kept for
			// history, and their PRESCRIPTION_ID is set to 0 so they no longer point at the
			// deleted id.
			db.execSQL("DELETE FROM " + PRESCRIPTION_DETAILS + "  where "
					+ PrescriptionDetails.PRESCRIPTION_ID + " = ?",
					new Object[] { rowId });
			db.execSQL("DELETE FROM " + PRESCRIPTION_REMINDER + "  where "
					+ PrescriptionReminder.PRESCRIPTION_ID + " = ?",
					new Object[] { rowId });
			db
			.execSQL("UPDATE " + MEDLOG + "  SET  "
					+ MedLog.PRESCRIPTION_ID + " = 0   where "
					+ MedLog.PRESCRIPTION_ID + " = ?",
					new Object[] { rowId });
			tableName = PRESCRIPTION;
		} else if (uri.equals(PrescriptionDetails.CONTENT_URI)) {
			tableName = PRESCRIPTION_DETAILS;
		} else if (uri.equals(PrescriptionReminder.CONTENT_URI)) {
			tableName = PRESCRIPTION_REMINDER;
		} else if (uri.equals(Patient.CONTENT_URI)) {
			// Order matters here: the two subqueries find prescriptions by PATIENT_ID, so details
			// and reminders must be deleted before the prescription rows themselves are removed a
			// few lines later.
			db.execSQL("DELETE FROM " + PRESCRIPTION_DETAILS + "  where "
					+ PrescriptionDetails.PRESCRIPTION_ID + " IN ( SELECT "
					+ BaseColumns._ID + " FROM  " + PRESCRIPTION
					+ " WHERE " + Prescription.PATIENT_ID + " = ? ) ",
					new Object[] { rowId });
			db.execSQL("DELETE FROM " + PRESCRIPTION_REMINDER + "  where "
					+ PrescriptionReminder.PRESCRIPTION_ID + " IN ( SELECT "
					+ BaseColumns._ID + " FROM  " + PRESCRIPTION
					+ " WHERE " + Prescription.PATIENT_ID + " = ? ) ",
					new Object[] { rowId });
			db.execSQL("DELETE FROM " + PRESCRIPTION + "  where "
					+ Prescription.PATIENT_ID + " = ?", new Object[] { rowId });

			// Appointments, log entries and vitals that belong to the patient are deleted outright
			// rather than detached.
			db.execSQL("DELETE FROM " + APPOINTMENTS + "  where "
					+ Appointments.PATIENT_ID + " = ?", new Object[] { rowId });
			db.execSQL("DELETE FROM " + MEDLOG + "  where "
					+ MedLog.PATIENT_ID + " = ?", new Object[] { rowId });
			db.execSQL("DELETE FROM " + VITAL + "  where "
					+ Vital.PATIENT_ID + " = ?", new Object[] { rowId });
			tableName = PATIENT;
		} else if (uri.equals(Doctor.CONTENT_URI)) {
			// A doctor's appointments are deleted, while prescription details keep their row and
			// only lose the link, with DOCTOR_ID set to 0.
			db.execSQL("DELETE FROM " + APPOINTMENTS + "  where "
					+ Appointments.DOCTOR_ID + " = ?", new Object[] { rowId });
			db
			.execSQL("UPDATE "
					+ PRESCRIPTION_DETAILS + "  SET  "
					+ PrescriptionDetails.DOCTOR_ID + " = 0   where "
					+ PrescriptionDetails.DOCTOR_ID + " = ?",
					new Object[] { rowId });
			tableName = DOCTOR;
		} else if (uri.equals(Pharmacy.CONTENT_URI)) {
			// A pharmacy has no dependent rows to delete, so only the PHARMACY_ID links in
			// prescription details are reset to 0.
			db
			.execSQL("UPDATE "
					+ PRESCRIPTION_DETAILS + "  SET  "
					+ PrescriptionDetails.PHARMACY_ID + " = 0   where "
					+ PrescriptionDetails.PHARMACY_ID + " = ?",
					new Object[] { rowId });
			tableName = PHARMACY;
		} else if (uri.equals(Appointments.CONTENT_URI)) {
			tableName = APPOINTMENTS;
		} else if (uri.equals(MedLog.CONTENT_URI)) {
			tableName = MEDLOG;
		} else if (uri.equals(Vital.CONTENT_URI)) {
			tableName = VITAL;
		} else if (uri.equals(Note.CONTENT_URI)) {
			tableName = NOTES;
		} else {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		// The cascade statements above have already run with this same rowId before the main row
		// is deleted. None of these steps run inside a transaction, so a failure partway through
		// leaves the earlier changes applied.
		if (!rowId.isEmpty()) {

			// For id "5" and initialWhere "a=?" with args {"x"}, the clause becomes "_id=? AND
			// (a=?)" with args {"5","x"}. The parentheses keep an OR in the caller's clause from
			// escaping the id condition.
			count = db.delete(tableName, BaseColumns._ID
					+ "=?"
					+ (!TextUtils.isEmpty(initialWhere) ? " AND (" + initialWhere
							+ ')' : ""), withRowIdArg(rowId, whereArgs));
		} else {
			// With an empty initialWhere the clause becomes "", and SQLiteDatabase.delete then
			// adds no WHERE, so every row of the table is deleted.
			count = db.delete(tableName,
					(!TextUtils.isEmpty(initialWhere) ? "  (" + initialWhere
							+ ')' : ""), whereArgs);
		}
		// Notifies on the stripped base URI, not the one with the row id.
		getContext().getContentResolver().notifyChange(uri, null);

		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String initialWhere,
			String[] whereArgs) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();

		// Unlike delete, nothing catches this: a URI without an id segment throws
		// IndexOutOfBoundsException, so every update must target one row.
		String rowId = uri.getPathSegments().get(1);
		uri = Uri.parse(uri.toString().replace("/" + rowId, ""));
		String tableName;
		Uri contentUri;

		if (uri.equals(Prescription.CONTENT_URI)) {
			contentUri = Prescription.CONTENT_URI;
			// The medication log keeps its own copy of the prescription name, so a rename is
			// copied into matching log rows before the prescription row is updated. This runs even
			// if the later update matches no row.
			if (values.containsKey(Prescription.PRESCRIPTION_NAME)) {
				String pname = values.getAsString(
						Prescription.PRESCRIPTION_NAME);
				db.execSQL("UPDATE " + MEDLOG + "  SET  "
						+ MedLog.PRESCRIPTION_NAME + " = ?"
						+ "  where " + MedLog.PRESCRIPTION_ID
						+ " = ?", new Object[] { pname, rowId });
			}
			tableName = PRESCRIPTION;
		} else if (uri.equals(PrescriptionDetails.CONTENT_URI)) {
			contentUri = PrescriptionDetails.CONTENT_URI;
			tableName = PRESCRIPTION_DETAILS;
		} else if (uri.equals(PrescriptionReminder.CONTENT_URI)) {
			contentUri = PrescriptionReminder.CONTENT_URI;
			tableName = PRESCRIPTION_REMINDER;
		} else if (uri.equals(Patient.CONTENT_URI)) {
			contentUri = Patient.CONTENT_URI;
			// A patient's name is also stored in the medication log and in prescriptions, keyed by
			// PATIENT_ID, so both copies are rewritten to keep lists showing the current name.
			if (values.containsKey(Patient.NAME)) {
				String pname = values.getAsString(Patient.NAME);
				db.execSQL("UPDATE " + MEDLOG + "  SET  "
						+ MedLog.PATIENT_NAME + " = ?"
						+ "  where " + MedLog.PATIENT_ID + " = ?",
						new Object[] { pname, rowId });
				db.execSQL("UPDATE " + PRESCRIPTION + "  SET  "
						+ Prescription.PATIENT_NAME + " = ?"
						+ "  where " + Prescription.PATIENT_ID + " = ?",
						new Object[] { pname, rowId });
			}
			tableName = PATIENT;
		} else if (uri.equals(Doctor.CONTENT_URI)) {
			contentUri = Doctor.CONTENT_URI;
			tableName = DOCTOR;
		} else if (uri.equals(Pharmacy.CONTENT_URI)) {
			contentUri = Pharmacy.CONTENT_URI;
			tableName = PHARMACY;
		} else if (uri.equals(Appointments.CONTENT_URI)) {
			contentUri = Appointments.CONTENT_URI;
			tableName = APPOINTMENTS;
		} else if (uri.equals(MedLog.CONTENT_URI)) {
			contentUri = MedLog.CONTENT_URI;
			tableName = MEDLOG;
		} else if (uri.equals(Vital.CONTENT_URI)) {
			contentUri = Vital.CONTENT_URI;
			tableName = VITAL;
		} else if (uri.equals(Note.CONTENT_URI)) {
			contentUri = Note.CONTENT_URI;
			tableName = NOTES;
		} else {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// The row id is bound as the first argument, ahead of the caller's, to line up with the
		// leading "_id=?". A null values argument would already have failed at the containsKey
		// checks above for Prescription and Patient.
		int count = db.update(tableName, values, BaseColumns._ID
				+ "=?"
				+ (!TextUtils.isEmpty(initialWhere) ? " AND ("
						+ initialWhere + ')' : ""), withRowIdArg(rowId, whereArgs));
		// Notifies on the base URI, whereas insert notifies on the id URI.
		getContext().getContentResolver().notifyChange(contentUri, null);
		return count;

	}

	/**
	 * Prepends rowId to the caller's arguments. For rowId "7" and {"a","b"} the result is
	 * {"7","a","b"}, and a null array gives {"7"}.
	 */
	private static String[] withRowIdArg(String rowId, String[] whereArgs) {
		if (whereArgs == null) {
			return new String[] { rowId };
		}
		String[] args = new String[whereArgs.length + 1];
		args[0] = rowId;
		System.arraycopy(whereArgs, 0, args, 1, whereArgs.length);
		return args;
	}

	public static void resetDB(Context context) {
		context.getContentResolver();
	}

	public static String getDBName() {
		return DATABASE_NAME;
	}

	/**
	 * Creates the schema on first open and rebuilds it when DATABASE_VERSION changes. Every
	 * provider request reaches the database through this helper.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {

			for(String s : statements) {
				db.execSQL(s);
			}

			ContentValues initialValues = new ContentValues();

			// Seeds one patient named "Me". In a freshly created table SQLite gives the first row
			// _id 1, so a default patient exists before any user input.
			initialValues.put(Patient.NAME, "Me");

			db.insert(DBProvider.PATIENT, null, initialValues);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion,
				int newVersion) {

			// Drops all ten tables whatever oldVersion and newVersion are, so every stored record
			// is discarded and onCreate then rebuilds an empty schema with the seeded patient.
			db.execSQL("DROP TABLE IF EXISTS " + PRESCRIPTION);
			db.execSQL("DROP TABLE IF EXISTS " + PRESCRIPTION_DETAILS);
			db.execSQL("DROP TABLE IF EXISTS " + PRESCRIPTION_REMINDER);
			db.execSQL("DROP TABLE IF EXISTS " + PATIENT);
			db.execSQL("DROP TABLE IF EXISTS " + DOCTOR);
			db.execSQL("DROP TABLE IF EXISTS " + PHARMACY);
			db.execSQL("DROP TABLE IF EXISTS " + APPOINTMENTS);
			db.execSQL("DROP TABLE IF EXISTS " + MEDLOG);
			db.execSQL("DROP TABLE IF EXISTS " + VITAL);
			db.execSQL("DROP TABLE IF EXISTS " + NOTES);

			onCreate(db);
		}
		@Override
		public void onOpen(SQLiteDatabase db)
		{
			super.onOpen(db);
			// Runs on every open, after the base class, so the connection uses SQLite's rollback
			// journal instead of write-ahead logging.
			db.disableWriteAheadLogging();
		}

	}
}
