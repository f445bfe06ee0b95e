/*
 * Static helpers shared across the app: a persistent random user id for Crashlytics, parsing a
 * SOAP response in SIRI namespaces into MonitoredVehicleJourney nodes, reading a text file, time
 * arithmetic, and SharedPreferences access. Most preference helpers read and write the private
 * "wimbSP" file, while the *Default readers use the default preferences file. setUserId relies on
 * getUserId returning the empty string when nothing is stored yet.
 */
package com.solvedex.wimb;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class Util {
    public static Context context;
    private static final String c_userIdKeyName = "userId";

    public static void setUserId(Context context)
    {
        String userId = getUserId(context);
        // An empty string means no id was stored, so a new UUID is generated and saved once; later
        // calls reuse it.
        if(userId.equals(""))
        {
            userId = UUID.randomUUID().toString();
            savePreferenceString(context, c_userIdKeyName, userId);
        }

        FirebaseCrashlytics.getInstance().setUserId(userId);
    }

    public static String getUserId(Context context)
    {
        return LoadPreferencesString(context, c_userIdKeyName, "");
    }

    /**
     * Splits on "<->" and returns the part before it, then the part after it with its last three
     * characters cut off; "A<->B123" gives ["A", "B"]. Input without "<->", or with fewer than
     * three characters after it, throws.
     */
    public static ArrayList<String> getDirectionSplit(String direction) {
        String[] split = direction.split("<->");
        ArrayList<String> list = new ArrayList<String>();
        list.add(split[0]);
        String returnDirection = split[1].substring(0, split[1].length() - 3);
        list.add(returnDirection);
        return list;
    }

    /**
     * Returns null when parsing or XPath evaluation fails, since each exception is only printed,
     * so callers must check for null.
     */
    public static NodeList getList(String response) {
        DocumentBuilderFactory builderFactory = null;
        DocumentBuilder builder = null;
        NodeList list = null;
        try {
            builderFactory = DocumentBuilderFactory.newInstance();
            try {
                // When the parser supports this feature, documents with a DOCTYPE are rejected, so
                // no external entities are expanded.
                builderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException e) {
                // parser doesn't support the feature; keep its defaults
            }
            builder = builderFactory.newDocumentBuilder();

            // Removing the prefixes and these exact namespace declarations leaves plain element
            // names that the unprefixed XPath below can match; replaceAll removes every occurrence
            // of "S:", "ns5:" and "ns6:", including ones inside element text, and differently
            // written declarations stay in place.
            String stripped = response.replaceAll("ns6:", "")
                    .replaceAll("ns5:", "")
                    .replaceAll("S:", "")
                    .replace(" xmlns:S=\"http://schemas.xmlsoap.org/soap/envelope/\"", "")
                    .replace(" xmlns:ns2=\"http://www.ifopt.org.uk/acsb\" xmlns:ns3=\"http://www.ifopt.org.uk/ifopt\" xmlns:ns4=\"http://datex2.eu/schema/1_0/1_0\" xmlns:ns5=\"http://new.webservice.namespace\" xmlns:ns6=\"http://www.siri.org.uk/siri\"", "");

            Document document = builder.parse(new InputSource(new StringReader(stripped)));
            // Create XPathFactory object
            XPathFactory xpathFactory = XPathFactory.newInstance();

            // Create XPath object
            XPath xpath = xpathFactory.newXPath();
            // The leading "//" matches MonitoredVehicleJourney elements at any depth.
            XPathExpression expression = xpath.compile("//MonitoredVehicleJourney");
            list = (NodeList) expression.evaluate(document, XPathConstants.NODESET);
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (XPathExpressionException e) {
            e.printStackTrace();
        }

        return list;
    }

    /**
     * Joins lines with their line breaks dropped, so a file holding "a" and "b" on two lines reads
     * as "ab".
     */
    public static String readFileAsString(String fileName) throws IOException {
        String result = "";

        BufferedReader br = new BufferedReader(new FileReader(fileName));
        String str;
        while ((str = br.readLine()) != null) {
            result += str;
        }
        br.close();


        return result;
    }

    /**
     * Minutes from now until the arrival time, using only hour and minute; the date is ignored.
     * Example: now 23:50 and arrival 00:10 gives (0-23)*60 + 10 - 50 = -1420. The time is parsed
     * in the default time zone.
     */
    public static long calculateMin(String arrival) {
        Calendar rightNow = Calendar.getInstance();
        Calendar arriveTime = Calendar.getInstance();
        // parse(String) stops after the milliseconds, so trailing text such as a zone offset is
        // ignored and the time is read in the default zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
        Date convertedDate = null;
        try {
            convertedDate = dateFormat.parse(arrival);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // When parsing fails, convertedDate is still null and setTime throws a
        // NullPointerException.
        arriveTime.setTime(convertedDate);

        int arrivalHour = arriveTime.get(Calendar.HOUR_OF_DAY);
        int arrivalMinute = arriveTime.get(Calendar.MINUTE);

        int nowHour = rightNow.get(Calendar.HOUR_OF_DAY);
        int nowMinute = rightNow.get(Calendar.MINUTE);

        int hourToMin = (arrivalHour - nowHour) * 60;
        int minTotal = hourToMin + arrivalMinute - nowMinute;
        return minTotal;
    }

    /**
     * Whole hours of the default zone's raw offset minus 2, with daylight saving ignored: +2:00
     * gives 0, UTC gives -2, and integer division makes +5:30 give 5 - 2 = 3.
     */
    public static int getTimeZone() {
        TimeZone timeZone = TimeZone.getDefault();
        int rawOffset = timeZone.getRawOffset() / (60 * 60 * 1000) - 2;
        return rawOffset;
    }


    /**
     * This is an instance method, so it needs a Util object; otherwise it writes like
     * savePreferenceInt.
     */
    public void SavePreferences(Context context, String key, int value)
    {
        // Every helper here except the *Default ones uses the "wimbSP" file. A key saved through
        // these helpers is not visible to LoadPreferences*Default, which reads the default
        // preferences file.
        SharedPreferences settings = context.getSharedPreferences("wimbSP", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(key, value);
        // commit writes synchronously and returns only after the file is saved, on the calling
        // thread.
        editor.commit();

    }

    public static int LoadPreferencesInt(Context context, String key, int defValue)
    {

        SharedPreferences settings = context.getSharedPreferences("wimbSP", Context.MODE_PRIVATE);
        int result = settings.getInt(key, defValue);
        return result;
    }

    public static boolean LoadPreferencesBoolean(Context context, String key, boolean defValue)
    {

        SharedPreferences settings = context.getSharedPreferences("wimbSP", Context.MODE_PRIVATE);
        boolean result = settings.getBoolean(key, defValue);
        return result;
    }

    public static boolean LoadPreferencesBooleanDefault(Context context, String key, boolean defValue)
    {

        // Reads the app's default preferences file, not "wimbSP", so values saved by the save*
        // helpers are not found here.
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        boolean result = settings.getBoolean(key, defValue);
        return result;
    }

    public static String LoadPreferencesStringDefault(Context context, String key, String defValue)
    {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        String result = settings.getString(key, defValue);
        return result;
    }

    public static String LoadPreferencesString(Context context, String key, String defValue)
    {

        SharedPreferences settings = context.getSharedPreferences("wimbSP", Context.MODE_PRIVATE);
        String result = settings.getString(key, defValue);
        return result;
    }

    public static void savePreferenceInt(Context context, String key, int value)
    {
        SharedPreferences settings = context.getSharedPreferences("wimbSP", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(key, value);

        editor.commit();

    }

    public static void savePreferenceString(Context context, String key, String value)
    {
        SharedPreferences settings = context.getSharedPreferences("wimbSP", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, value);

        editor.commit();

    }

    public static void savePreferenceBoolean(Context context, String key, boolean value)
    {
        SharedPreferences settings = context.getSharedPreferences("wimbSP", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static void removePreference(Context context, String key)
    {
        SharedPreferences settings = context.getSharedPreferences("wimbSP", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // Removing a missing key is a no-op; a later load returns the caller's default.
        editor.remove(key);
        editor.commit();
    }


    /**
     * Maps i from 1 to 7 to "Column" + (i + 4), so 3 gives "Column7"; any other value gives the
     * empty string.
     */
    public static String intToDay(int i) {
        switch (i) {
            case 1:
                return "Column5";
            case 2:
                return "Column6";
            case 3:
                return "Column7";
            case 4:
                return "Column8";
            case 5:
                return "Column9";
            case 6:
                return "Column10";
            case 7:
                return "Column11";
        }
        return "";
    }

}
