package com.solvedex.wimb;

import android.content.Context;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A list kept as a serialized object in an app-private file, as HistoryManager keeps its stops.
 */
class SerializedListFile {

    /**
     * An absent or unreadable file gives an empty list; read failures go to Crashlytics.
     */
    @SuppressWarnings("unchecked")
    static <T> List<T> load(Context context, String fileName) {
        if (!context.getFileStreamPath(fileName).exists()) {
            return new ArrayList<T>();
        }
        try (ObjectInputStream ois = new ObjectInputStream(context.openFileInput(fileName))) {
            return (List<T>) ois.readObject();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            return new ArrayList<T>();
        }
    }

    static void save(Context context, String fileName, List<?> list) {
        try (FileOutputStream fos = context.openFileOutput(fileName, Context.MODE_PRIVATE)) {
            ObjectOutputStream os = new ObjectOutputStream(fos);
            os.writeObject(new ArrayList<Object>(list));
            os.flush();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }
}
