/*
 * Two unrelated static helpers that share no state. The first writes the bitmap shown in an
 * ImageView to a PNG file and asks the media scanner to index it, returning the file path or null.
 * The second parses a timestamp that has a fractional second and a "+" zone offset, then reformats
 * it in the device's default date-time style; if anything fails it returns the input text.
 */
package com.fenberen.piggiebank.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * description:通用工具
 */
public class GeneralUtils {


    /**
     * 保存图片到本地
     */
    public static  String saveImageToLocal(Context context,ImageView qrIv,@NonNull String path,@NonNull String fileName ){
        // Returns null when the view shows no drawable, before any directory is created.
        String res;
        Drawable drawable = qrIv.getDrawable();
        if (drawable ==null) return null;
        File dir = new File(path);
        if (!dir.exists()){
            // The result of mkdirs is not checked; if the directory still cannot be made, opening
            // the stream below throws and the method returns null.
            dir.mkdirs();
        }
        try {
            // ".png" is always appended, so fileName "qr" gives "qr.png"; an existing file of that
            // name is overwritten.
            File  file = new File(path,fileName+".png");
            // Cast before the file is opened, so a drawable of another kind leaves no open stream.
            BitmapDrawable bd  = (BitmapDrawable) drawable;
            FileOutputStream fout = new FileOutputStream(file);
            Bitmap bmp = bd.getBitmap();
            // PNG is lossless, so the quality value of 100 has no effect.
            bmp.compress(Bitmap.CompressFormat.PNG,100,fout);
            fout.flush();
            fout.close();
            //发送广播通知图库更新
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file));
            context.sendBroadcast(intent);
            res = file.getPath();
        }catch (Exception exception){
            // Any failure lands here, including the ClassCastException for a drawable that is not
            // a BitmapDrawable.
            exception.printStackTrace();
            res = null;
        }
        return res;
    }

    public static  String getLocalTime(String sourceTime){
        String  res  ;
        try {
            // Only a "+" offset is located; with "-08:00" or "Z", i is -1, n is negative, no S
            // letters are added, and the text comes back unchanged if parsing then fails.
            int i = sourceTime.indexOf("+");
            // Counts the fraction digits between "." and "+" to build a matching pattern. For
            // "2019-05-01 12:30:45.123+08:00", n = 23 - 19 - 1 = 3, which gives "ss.SSSXXX".
            // S counts milliseconds, so digits past the third are dropped: ".123456" reads as 123 ms.
            int  n = i- sourceTime.indexOf(".") -1;
            StringBuilder builder = new StringBuilder();
            for (int j = 0; j <Math.min(n, 3); j++) {
                builder.append("S");
            }
            String format = String.format("yyyy-MM-dd HH:mm:ss.%sXXX",builder.toString());
            SimpleDateFormat  simpleDateFormat  = new SimpleDateFormat(format,Locale.CHINA);
            // i - n is the index just after "."; cutting at i - n + 3 keeps three digits, so
            // ".123456+08:00" becomes ".123+08:00" to match "SSS".
            Date parse = simpleDateFormat.parse(n > 3 ? sourceTime.substring(0, i - n + 3) + sourceTime.substring(i) : sourceTime);
            // The parsed instant is shown in the device's default locale and time zone, not in the
            // offset it was written with.
            res  =  DateFormat.getDateTimeInstance().format(parse);
        }catch (Exception e){
            e.printStackTrace();
            // A null input throws on indexOf and ends here too, so null is returned.
            res =  sourceTime;
        }
        return  res;
    }
}
