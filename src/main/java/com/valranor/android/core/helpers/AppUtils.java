/*
 * A set of stateless static helpers used across the screens. The dialog helpers wrap AlertDialog
 * so every button tap first dismisses the dialog and then runs the caller's listener. The number
 * helpers parse text leniently, falling back to null or zero, and format with DecimalFormat
 * patterns; the country lists are read column by column from one table. The request helpers build
 * the MD5 and seconds values that web service calls take, and register the stored push token. The
 * remaining methods cover fonts, status-bar icon colour on two vendor ROMs through reflection,
 * window size, cookies and dp conversion.
 */
package com.valranor.android.core.helpers;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.support.annotation.StringRes;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valranor.android.core.R;
import com.valranor.android.core.managers.SPManager;
import com.valranor.android.core.webservice.WSClient;
import com.valranor.android.core.webservice.WSManager;

import org.json.JSONArray;
import org.json.JSONException;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.util.ArrayList;

import uk.co.chrisjenx.calligraphy.CalligraphyUtils;

/**
 * Static helpers shared by the app and the core library: messages, request signing, number
 * formatting, the country and currency lists, and a few view and window utilities.
 */
public class AppUtils {

    /**
     * One row per country: name, dial code, ISO code. getCountryName, getCode and getCountryCode
     * read the same rows, so their lists stay index-aligned.
     */
    private static final String[][] COUNTRIES = {
            {"Singapore", "+65", "SG"},
            {"China", "+86", "CN"},
            {"Hong Kong", "+852", "HK"},
            {"Macau", "+853", "MO"},
            {"Taiwan", "+886", "TW"},
            {"Malaysia", "+60", "MY"},
            {"Indonesia", "+62", "ID"},
            {"Philippines", "+63", "PH"},
            {"Thailand", "+66", "TH"},
            {"Vietnam", "+84", "VN"},
            {"Japan", "+81", "JP"},
            {"South Korea", "+82", "KR"},
            {"India", "+91", "IN"},
            {"Australia", "+61", "AU"},
            {"New Zealand", "+64", "NZ"},
            {"United States", "+1", "US"},
            {"United Kingdom", "+44", "GB"},
            {"Germany", "+49", "DE"},
            {"France", "+33", "FR"},
            {"United Arab Emirates", "+971", "AE"}
    };

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, @StringRes int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void showToastLong(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static void showMessageSimple(Context context, @StringRes int resId) {
        // The resource is resolved here so the String overload can build the dialog.
        showMessageSimple(context, context.getString(resId));
    }

    public static void showMessageSimple(Context context, String message) {
        // A null listener on OK lets the dialog dismiss itself.
        new AlertDialog.Builder(context).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
    }

    public static void showMessages(Context context, @StringRes int message, @StringRes int leftText, @StringRes int rightText,
                                    View.OnClickListener leftListener, View.OnClickListener rightListener) {
        // All three ids are resolved here, so each must be a real resource; dropping the left
        // button needs the String overload with empty left text.
        showMessages(context, context.getString(message), context.getString(leftText), context.getString(rightText),
                leftListener, rightListener);
    }

    /**
     * Left is the negative button, right the positive one. An empty left text leaves the left
     * button out; a null listener only dismisses the dialog.
     */
    public static void showMessages(Context context, String message, String leftText, String rightText,
                                    View.OnClickListener leftListener, View.OnClickListener rightListener) {
        // Both buttons get null listeners here and are replaced after show, because the dialog
        // creates its button views only when it is shown.
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(message).setPositiveButton(rightText, null);
        if (!TextUtils.isEmpty(leftText)) {
            builder.setNegativeButton(leftText, null);
        }
        // show must run before setButtonListener, since getButton returns null before the dialog
        // is created.
        AlertDialog dialog = builder.show();
        setButtonListener(dialog, AlertDialog.BUTTON_POSITIVE, rightListener);
        setButtonListener(dialog, AlertDialog.BUTTON_NEGATIVE, leftListener);
    }

    private static void setButtonListener(final AlertDialog dialog, int which, final View.OnClickListener listener) {
        View button = dialog.getButton(which);
        if (button == null) {
            return;
        }
        // Replacing the button's own click listener stops the dialog's automatic dismiss, so
        // dismiss is called here before the caller's listener runs.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
    }

    /**
     * Lower-case hex MD5 of the UTF-8 bytes, zero-padded to 32 characters.
     */
    public static String getMd5(String text) {
        try {
            // Signum 1 reads the 16 bytes as a positive number, so a digest whose top bit is set
            // does not format as negative.
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
    }

    /**
     * The current Unix time in whole seconds, as text.
     */
    public static String getCurrentSecond() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    public static Double getDoubleNullIsZero(String value) {
        Double result = getDoubleFromString(value);
        // Empty, blank or unparsable text all give 0, so " 12.5 " gives 12.5 and "abc" gives 0.0.
        return result == null ? 0d : result;
    }

    /**
     * Null when the text is empty or not a number.
     */
    public static Double getDoubleFromString(String value) {
        // TextUtils.isEmpty is true for null, so a null value returns null instead of throwing.
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        try {
            return Double.valueOf(value.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public static int getIntegerNullIsZero(String value) {
        if (TextUtils.isEmpty(value)) {
            return 0;
        }
        try {
            // parseInt accepts only whole numbers in int range, so "12.5" and "3000000000" both
            // give 0.
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Money: grouped, two decimals, so 1654321 gives "1,654,321.00".
     */
    public static String getNumberDouble(double amount) {
        // Separators and rounding follow DecimalFormat's defaults, the default locale's symbols
        // and half-even rounding, so 0.125 gives "0.12".
        return new DecimalFormat("#,##0.00").format(amount);
    }

    /**
     * Two decimals without grouping, so 1654321 gives "1654321.00".
     */
    public static String getNumberDoubleValue(double amount) {
        return new DecimalFormat("0.00").format(amount);
    }

    /**
     * Quantities: grouped, decimals only when there are any, so 1000 gives "1,000" and 2.5 "2.5".
     */
    public static String getNumberDecimalFormat(double number) {
        // At most two decimals are kept, so 1.234 gives "1.23".
        return new DecimalFormat("#,##0.##").format(number);
    }

    /**
     * A ratio as a percentage number with two decimals, so 0.25 gives "25.00". Callers append "%".
     */
    public static String getNumberDecimalFormatValue(double ratio) {
        // For example, 0.0125 gives "1.25".
        return new DecimalFormat("0.00").format(ratio * 100);
    }

    public static void hideSoftInput(Activity activity) {
        // peekDecorView does not create the decor, so a window that has none yet is left alone.
        View v = activity.getWindow().peekDecorView();
        if (null == v) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flag 0 hides the keyboard no matter how it was opened.
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * Toggles the field between hidden and shown password. The eye icon is selected while the
     * password is shown, and the cursor stays at the end.
     */
    public static void setCodeShow(EditText editText, ImageView eye) {
        // Any transformation other than a password one, including none, counts as shown.
        boolean hidden = editText.getTransformationMethod() instanceof PasswordTransformationMethod;
        editText.setTransformationMethod(hidden ? HideReturnsTransformationMethod.getInstance()
                : PasswordTransformationMethod.getInstance());
        eye.setSelected(hidden);
        editText.setSelection(editText.getText().length());
    }

    public static ArrayList<String> getCountryName(Context context) {
        return getCountryColumn(0);
    }

    /**
     * Dial codes with a leading "+", index-aligned with getCountryName.
     */
    public static ArrayList<String> getCode(Context context) {
        return getCountryColumn(1);
    }

    /**
     * ISO 3166 two-letter codes, index-aligned with getCountryName.
     */
    public static ArrayList<String> getCountryCode(Context context) {
        return getCountryColumn(2);
    }

    private static ArrayList<String> getCountryColumn(int column) {
        // Each call builds a new list, so callers may change it without affecting the table.
        ArrayList<String> list = new ArrayList<>();
        for (String[] country : COUNTRIES) {
            list.add(country[column]);
        }
        return list;
    }

    /**
     * The currency codes saved by the currency-list request, or null when none is stored.
     */
    public static ArrayList<String> getCurrencyList() {
        // The value is stored as a JSON array of strings; a stored value that fails to parse also
        // gives null.
        String json = SPManager.getInstance().getCurrencyList();
        if (json == null) {
            return null;
        }
        try {
            JSONArray array = new JSONArray(json);
            ArrayList<String> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getString(i));
            }
            return list;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Registers the stored push token with the server for this action. Nothing is sent while no
     * token is stored.
     */
    public static void actionDeviceToken(Context context, String action, String username) {
        String deviceToken = SPManager.getInstance().getDeviceToken();
        if (deviceToken != null) {
            WSClient.instance(context, false, false)
                    .run(WSManager.createNotificationDevice(deviceToken, action, username,
                            NMUtils.getAppVersionName(context), context.getString(R.string.google_sender_id)));
        }
    }

    public static void setFont(Context context, TextView textView, String fontPath) {
        // fontPath is the asset path from which Calligraphy loads the typeface.
        CalligraphyUtils.applyFontToTextView(context, textView, fontPath);
    }

    /**
     * MIUI: dark status-bar icons through Window.setExtraFlags. False on other ROMs.
     */
    public static boolean setMiuiStatusBarDarkMode(Activity activity, boolean darkMode) {
        Window window = activity.getWindow();
        try {
            Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            int darkModeFlag = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE").getInt(layoutParams);
            Method setExtraFlags = window.getClass().getMethod("setExtraFlags", int.class, int.class);
            // The arguments are a value and a mask; with the flag as the mask only that bit
            // changes, set when darkMode is true and cleared otherwise.
            setExtraFlags.invoke(window, darkMode ? darkModeFlag : 0, darkModeFlag);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Flyme: dark status-bar icons through the meizuFlags window attribute. False on other ROMs.
     */
    public static boolean setMeizuStatusBarDarkIcon(Activity activity, boolean dark) {
        try {
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            Field darkFlag = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
            Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
            darkFlag.setAccessible(true);
            meizuFlags.setAccessible(true);
            // The flag is a static field, so no instance is needed.
            int bit = darkFlag.getInt(null);
            int value = meizuFlags.getInt(lp);
            // Only the flag's bit changes: flags 0b0100 with bit 0b1000 become 0b1100 for dark and
            // stay 0b0100 otherwise.
            meizuFlags.setInt(lp, dark ? value | bit : value & ~bit);
            // The edited attributes take effect only once they are handed back to the window.
            activity.getWindow().setAttributes(lp);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static Point getWindowSize(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        // Display.getSize reports the area available to apps, which can leave out the system bars.
        windowManager.getDefaultDisplay().getSize(size);
        return size;
    }

    public static void removeGlobalLayoutListener(View view, ViewTreeObserver.OnGlobalLayoutListener listener) {
        view.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
    }

    public static void clearCookies() {
        // Passing null means no callback is given; the removal finishes in the background.
        CookieManager.getInstance().removeAllCookies(null);
    }

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel: 17dp at density 3.5 is 59.5,
        // plus 0.5 gives 60.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * The non-empty parts joined with ", ".
     */
    public static String summaryText(String... parts) {
        // For example, ("Tokyo", "", null, "JP") gives "Tokyo, JP".
        return join(", ", parts);
    }

    /**
     * The non-empty parts joined with a space.
     */
    public static String summarySpaceText(String... parts) {
        return join(" ", parts);
    }

    private static String join(String separator, String... parts) {
        ArrayList<String> list = new ArrayList<>();
        for (String part : parts) {
            if (!TextUtils.isEmpty(part)) {
                list.add(part);
            }
        }
        // If every part is empty, the result is an empty string.
        return TextUtils.join(separator, list);
    }

    public static boolean isEmpty(String text) {
        // True for null as well as for an empty string.
        return TextUtils.isEmpty(text);
    }
}
