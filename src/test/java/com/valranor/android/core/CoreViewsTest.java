/*
 * Robolectric tests that build the library's core widgets on a real activity, drive them by
 * intents, clicks, pager moves or direct calls, and check what they show. Assertions read child
 * state, text colours and layout params. For the drawn views, they read a list of calls captured
 * by an anonymous Canvas subclass whose overridden draw methods record their arguments instead of
 * painting. The Pages adapter and the color helper are shared by the tab and indicator tests.
 */
package com.valranor.android.core;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.valranor.android.core.abstracts.NMDialogFragment;
import com.valranor.android.core.abstracts.NMViewHolderOld;
import com.valranor.android.core.abstracts.TabWithViewPagerActivity;
import com.valranor.android.core.adapters.SpinnerAdapter;
import com.valranor.android.core.views.DiamondImageView;
import com.valranor.android.core.views.GalleryPageTransformer;
import com.valranor.android.core.views.IndicatorsLayout;
import com.valranor.android.core.views.zxing.camera.CameraManager;
import com.valranor.android.core.views.zxing.encoding.EncodingHandler;
import com.valranor.android.core.views.zxing.view.ViewfinderView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CoreViewsTest {

    /**
     * Minimal adapter whose page count is the mutable field n. Each page is a blank View added to
     * the container and returned as its own key, so isViewFromObject is an identity check. Raising
     * n and calling notifyDataSetChanged is how the indicator test grows the pager.
     */
    static class Pages extends PagerAdapter {
        int n;
        Pages(int n) { this.n = n; }
        @Override public int getCount() { return n; }
        @Override public boolean isViewFromObject(View v, Object o) { return v == o; }
        @Override public Object instantiateItem(ViewGroup c, int p) { View v = new View(c.getContext()); c.addView(v); return v; }
        @Override public void destroyItem(ViewGroup c, int p, Object o) { c.removeView((View) o); }
    }

    /**
     * Concrete tab activity with three labels and a three-page adapter. It appends every id passed
     * to onViewPagerSelected to selected, so the test can see which page changes reached that
     * hook.
     */
    public static class Tabs extends TabWithViewPagerActivity {
        List<Integer> selected = new ArrayList<>();
        @Override protected int[] initTabsName() { return new int[]{R.string.account, R.string.investment, R.string.more}; }
        @Override protected PagerAdapter getAdapter() { return new Pages(3); }
        @Override protected void onViewPagerSelected(int id) { selected.add(id); }
        @Override protected void loadData() { }
        @Override protected int setTitle() { return 0; }
    }

    /**
     * Assumes every child of the tab container is a TextView. Its colour separates the highlighted
     * tab (ca_red) from the rest (gray_dark).
     */
    private static int color(ViewGroup tabs, int i) { return ((TextView) tabs.getChildAt(i)).getCurrentTextColor(); }

    @Test
    public void tabActivityStartsOnPositionAndFollowsClicksAndPages() {
        // The "position" extra of 2 must open the activity on the third tab; setup runs the
        // lifecycle through resume.
        Tabs a = Robolectric.buildActivity(Tabs.class, new Intent().putExtra("position", 2)).setup().get();
        // Idling the main looper runs work posted during setup, so the tab widths read below are
        // already measured.
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = a.findViewById(R.id.viewpager);
        ViewGroup tabs = a.findViewById(R.id.layout_tab_container);
        int red = ContextCompat.getColor(a, R.color.ca_red), gray = ContextCompat.getColor(a, R.color.gray_dark);
        assertEquals(a.getString(R.string.more), ((TextView) tabs.getChildAt(2)).getText().toString());
        assertEquals(2, pager.getCurrentItem());
        assertEquals(Arrays.asList(gray, gray, red), Arrays.asList(color(tabs, 0), color(tabs, 1), color(tabs, 2)));
        // the bar sits a quarter tab into the start tab
        int tab = tabs.getChildAt(0).getMeasuredWidth();
        assertTrue(tab > 0);
        // The bar's left margin is a quarter tab plus two whole tabs for start position 2, using
        // integer division. For example, a 360 px tab gives 90 + 720 = 810.
        assertEquals(tab / 4 + tab * 2, ((RelativeLayout.LayoutParams) a.findViewById(R.id.tv_bar).getLayoutParams()).leftMargin);

        // A click on the first tab must move the pager to page 0 and move the highlight with it.
        tabs.getChildAt(0).performClick();
        assertEquals(0, pager.getCurrentItem());
        assertEquals(Arrays.asList(red, gray), Arrays.asList(color(tabs, 0), color(tabs, 2)));
        // A page change made on the pager itself, not through a tab, must also recolour the tabs.
        pager.setCurrentItem(1);
        assertEquals(Arrays.asList(gray, red), Arrays.asList(color(tabs, 0), color(tabs, 1)));
        // The starting position 2 does not appear here: only the click and the direct pager change
        // reached onViewPagerSelected.
        assertEquals(Arrays.asList(0, 1), a.selected);
    }

    /**
     * Records the order in which its four hooks run. initRootView keeps the view it made, so
     * initUI can report whether it was handed that same view.
     */
    public static class Dlg extends NMDialogFragment {
        List<String> calls = new ArrayList<>();
        View root;
        @Override protected void initData(Bundle b) { calls.add("data"); }
        @Override protected View initRootView(LayoutInflater i, ViewGroup c, Bundle b) { calls.add("root"); return root = new TextView(getContext()); }
        @Override protected void initUI(View v, Bundle b) { calls.add("ui:" + (v == root)); }
        @Override protected void loadData(Bundle b) { calls.add("load"); }
    }

    /**
     * Holder that inflates the platform one-line list item into parent. Its hook finds text1 and
     * writes the package name there, which proves the hook ran on the inflated view.
     */
    public static class Row extends NMViewHolderOld {
        TextView title;
        Row(ViewGroup parent) { super(android.R.layout.simple_list_item_1, parent); }
        @Override protected void initUIComponents(View view) { title = view.findViewById(android.R.id.text1); title.setText(getContext().getPackageName()); }
    }

    @Test
    public void dialogFragmentAndOldHolderRunTheirHooks() {
        FragmentActivity act = Robolectric.setupActivity(FragmentActivity.class);
        act.setTheme(R.style.AppTheme);
        Dlg d = new Dlg();
        d.show(act.getSupportFragmentManager(), "d");
        // show only queues a transaction; executing it now runs the fragment's lifecycle, so calls
        // is complete before the next assertion.
        act.getSupportFragmentManager().executePendingTransactions();
        assertEquals(Arrays.asList("data", "root", "ui:true", "load"), d.calls);
        assertTrue(d.getDialog().isShowing());
        assertTrue(d.getDialog().getWindow().hasFeature(Window.FEATURE_NO_TITLE));
        // The view from initRootView must be the first child of the dialog's content frame.
        assertSame(d.root, ((ViewGroup) d.getDialog().findViewById(android.R.id.content)).getChildAt(0));

        // Wrapping the activity in a ContextThemeWrapper checks that getActivity still finds the
        // activity behind the wrapper. An application context yields null.
        Row row = new Row(new FrameLayout(new android.view.ContextThemeWrapper(act, R.style.AppTheme)));
        assertEquals(act.getPackageName(), row.title.getText().toString());
        assertSame(row.itemView.findViewById(android.R.id.text1), row.title);
        // The row is inflated without being attached to the FrameLayout passed as parent.
        assertNull(row.itemView.getParent());
        assertSame(act, row.getActivity());
        assertNull(new Row(new FrameLayout(act.getApplicationContext())).getActivity());
    }

    @Test
    public void diamondIsARotatedSquareAsWideAsTheViewWithTheFlagCentred() {
        DiamondImageView v = new DiamondImageView(Robolectric.setupActivity(FragmentActivity.class));
        v.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 200, 200);
        final List<Object> ops = new ArrayList<>();
        // Records rotate angles, copies of round-rect bounds, and for drawBitmap the pair
        // 2·translateX + width, 2·translateY + height.
        v.draw(new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)) {
            @Override public void rotate(float d) { ops.add(d); }
            @Override public void drawRoundRect(RectF r, float rx, float ry, Paint p) { ops.add(new RectF(r)); }
            @Override public void drawBitmap(Bitmap b, Matrix m, Paint p) { float[] f = new float[9]; m.getValues(f); ops.add((int) f[2] * 2 + b.getWidth() + "," + ((int) f[5] * 2 + b.getHeight())); }
        });
        // x is the side of a square whose diagonal is 200, about 141.42. The expected calls are a
        // 45° rotate, a square of side x spanning about (70.7, −70.7) to (212.1, 70.7), a −45°
        // rotate, and a centred 200×200 result.
        float x = (float) (200 / Math.sqrt(2));
        // the flag's offset doubled plus its size gives the view's size when it is centred
        assertEquals(Arrays.asList(45f, new RectF(x / 2, -x / 2, 3 * x / 2, x / 2), -45f, "200,200"), ops);
    }

    @Test
    public void indicatorsAndGalleryFollowThePager() {
        FragmentActivity act = Robolectric.setupActivity(FragmentActivity.class);
        IndicatorsLayout dots = new IndicatorsLayout(act);
        ViewPager pager = new ViewPager(act);
        try {
            // A pager with no adapter must be rejected with IllegalArgumentException. The
            // AssertionError is not of that type, so it escapes the catch and fails the test.
            dots.setupWithViewPager(pager);
            throw new AssertionError("a pager without adapter was taken");
        } catch (IllegalArgumentException expected) {
        }
        Pages pages = new Pages(3);
        pager.setAdapter(pages);
        // The current item is set before setup, so the indicators must read the pager's position
        // when they attach.
        pager.setCurrentItem(1);
        dots.setupWithViewPager(pager);
        assertEquals(3, dots.getChildCount());
        // One dot per page, with only the current page's dot selected.
        assertEquals(Arrays.asList(false, true, false), Arrays.asList(dots.getChildAt(0).isSelected(), dots.getChildAt(1).isSelected(), dots.getChildAt(2).isSelected()));
        assertFalse(dots.getChildAt(0).isEnabled());
        pager.setCurrentItem(2);
        assertEquals(Arrays.asList(false, true), Arrays.asList(dots.getChildAt(1).isSelected(), dots.getChildAt(2).isSelected()));
        // Index 7 is past the three dots; the selected position must stay at 2.
        dots.select(7);
        assertEquals(2, dots.getSelectedPosition());
        // Growing the adapter to five pages and notifying must rebuild the dots while keeping page
        // 2 selected.
        pages.n = 5;
        pages.notifyDataSetChanged();
        assertEquals(5, dots.getChildCount());
        assertTrue(dots.getChildAt(2).isSelected());

        // pages are placed after 60 px of padding: 0.2 of a 300 px page counts as centred
        pager.setPadding(60, 0, 60, 0);
        View page = new View(act);
        page.layout(0, 0, 300, 100);
        // The transformer is given the pager so it can use the padding set above.
        GalleryPageTransformer t = new GalleryPageTransformer(pager);
        // Each row holds a position, the expected scaleY and the expected alpha. They fit scaleY =
        // 1 − 0.15·d and alpha = 1 − 0.5·d, where d is the distance from 0.2 capped at 1. For
        // example, 0.7 gives d = 0.5, so 0.925 and 0.75; −3 and 2 are both capped to give 0.85 and
        // 0.5.
        float[][] cases = {{0.2f, 1f, 1f}, {0.7f, 0.925f, 0.75f}, {-0.3f, 0.925f, 0.75f}, {-3f, 0.85f, 0.5f}, {2f, 0.85f, 0.5f}};
        for (float[] c : cases) {
            t.transformPage(page, c[0]);
            assertEquals(c[1], page.getScaleY(), 1e-4);
            assertEquals(c[2], page.getAlpha(), 1e-4);
            // Only the vertical scale changes; scaleX must stay exactly 1.
            assertEquals(1f, page.getScaleX(), 0);
        }
    }

    @Test
    public void spinnerAdapterTracksTheChosenEntry() {
        FragmentActivity act = Robolectric.setupActivity(FragmentActivity.class);
        // "USD" appears twice, at index 1 and index 3.
        SpinnerAdapter a = new SpinnerAdapter(act, new ArrayList<>(Arrays.asList("SGD", "USD", "HKD", "USD")));
        // Before any choice is made, the first entry counts as selected.
        assertEquals("SGD", a.getSelectedItem());
        // Setting a value picks its first match (index 1, not 3) and returns true.
        assertTrue(a.setSelectedItem("USD"));
        assertEquals(1, a.getSelected());
        // An unknown value returns false and leaves the earlier choice in place.
        assertFalse(a.setSelectedItem("EUR"));
        assertEquals("USD", a.getSelectedItem());
        // Index 3 is selected, then an earlier entry is removed. The list shrinks to three
        // entries, so the stored index no longer points at an item and getSelectedItem yields
        // null.
        a.setSelected(3);
        a.remove("HKD");
        assertNull(a.getSelectedItem());
        // With the selection already out of range, a failed set with an empty string leaves
        // getSelected at -1.
        assertFalse(a.setSelectedItem(""));
        assertEquals(-1, a.getSelected());
        // A null list gives an adapter with zero entries.
        assertEquals(0, new SpinnerAdapter(act, (List<String>) null).getCount());
    }

    @Test
    public void qrCodeReadsBackItsTextAndIsBlackOnTransparent() throws Exception {
        // Mixing ASCII punctuation with non-ASCII characters checks that the character encoding
        // survives the round trip.
        String text = "pay:钱包/42?amount=10.50";
        Bitmap qr = EncodingHandler.createQRCode(text, 240);
        int w = qr.getWidth(), h = qr.getHeight();
        assertEquals(240, w);
        int[] px = new int[w * h];
        qr.getPixels(px, 0, w, 0, 0, w, h);
        int dark = 0;
        // Every pixel must be fully transparent or opaque black. Transparent pixels are turned
        // white so the reader sees dark modules on a light ground, and dark counts the black ones.
        for (int i = 0; i < px.length; i++) {
            assertTrue(px[i] == 0 || px[i] == 0xff000000);
            if (px[i] == 0) px[i] = 0xffffffff; else dark++;
        }
        assertTrue(dark > 0);
        // ZXing's QRCodeReader decodes the ARGB array, and the decoded text must match exactly.
        assertEquals(text, new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, px)))).getText());
    }

    @Test
    public void viewfinderMasksAroundTheFrameAndShowsTheHintOnlyWithoutCameraPermission() {
        FragmentActivity act = Robolectric.setupActivity(FragmentActivity.class);
        CameraManager.init(act);
        ViewfinderView v = new ViewfinderView(act, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.qr_offsetX, "10").addAttribute(R.attr.qr_offsetY, "-20").build());
        // The attribute offsets land in static fields, so they stay set for any later
        // ViewfinderView in the same process.
        assertEquals(Arrays.asList(10, -20), Arrays.asList(ViewfinderView.RECT_OFFSET_X, ViewfinderView.RECT_OFFSET_Y));
        final List<String> ops = new ArrayList<>();
        final int w = 1080, h = 1920;
        // Records each drawRect as "left top right bottom #colour", each drawText as its string
        // and each drawBitmap as its position. getWidth and getHeight report 1080×1920.
        Canvas c = new Canvas(Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)) {
            @Override public void drawRect(float l, float t, float r, float b, Paint p) { ops.add(String.format("%d %d %d %d #%08X", (int) l, (int) t, (int) r, (int) b, p.getColor())); }
            @Override public void drawText(String s, float x, float y, Paint p) { ops.add(s); }
            @Override public void drawBitmap(Bitmap b, float x, float y, Paint p) { ops.add("bitmap " + (int) x + " " + (int) y); }
            @Override public int getWidth() { return w; }
            @Override public int getHeight() { return h; }
        };
        // no camera open: a 675 px frame centred on the screen, moved by the offsets
        int l = (act.getResources().getDisplayMetrics().widthPixels - 675) / 2 + 10, r = l + 675;
        // If the display were 1080×1920, then l = (1080−675)/2 + 10 = 212, r = 887, t =
        // (1920−675)/2 − 20 = 602, b = 1277.
        int t = (act.getResources().getDisplayMetrics().heightPixels - 675) / 2 - 20, b = t + 675;
        int mask = ContextCompat.getColor(act, R.color.viewfinder_mask);
        // The border is the frame's top edge: from l to r+1, two pixels tall, in the frame colour.
        String border = String.format("%d %d %d %d #%08X", l, t, r + 1, t + 2, ContextCompat.getColor(act, R.color.viewfinder_frame));
        v.draw(c);
        // Expected order: the mask above the frame, the left strip, the right strip from r+1, the
        // strip below from b+1, then the hint text, then the top border.
        assertEquals(Arrays.asList(String.format("0 0 %d %d #%08X", w, t, mask), String.format("0 %d %d %d #%08X", t, l, b + 1, mask),
                String.format("%d %d %d %d #%08X", r + 1, t, w, b + 1, mask), String.format("0 %d %d %d #%08X", b + 1, w, h, mask),
                "请允许访问摄像头后重试", border), ops.subList(0, 6));

        // Once CAMERA is granted the hint is no longer drawn, so the border moves up from the
        // sixth call to the fifth.
        shadowOf(act.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ops.clear();
        v.draw(c);
        assertEquals(border, ops.get(4));

        ops.clear();
        // With a result bitmap set, the mask uses the result_view colour. After the four mask
        // rects, the bitmap at the frame's top-left corner is the only call, with no border or
        // hint.
        v.drawResultBitmap(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        v.draw(c);
        assertEquals(String.format("0 0 %d %d #%08X", w, t, ContextCompat.getColor(act, R.color.result_view)), ops.get(0));
        assertEquals(Arrays.asList("bitmap " + l + " " + t), ops.subList(4, ops.size()));
    }
}
