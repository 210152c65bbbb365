package com.pelratia.bisphoneplus.ui.walk;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;

/** Exploration aid: prints each view's size and place and writes a picture of a window. */
public final class Looks {
    public static File dir = new File(System.getProperty("walk.dir", "/tmp/walk"));

    public static void shot(Activity activity, String name) throws Exception {
        shot(activity.getWindow().getDecorView(), name);
    }

    public static void shot(Dialog dialog, String name) throws Exception {
        shot(dialog.getWindow().getDecorView(), name);
    }

    public static void shot(View root, String name) throws Exception {
        dir.mkdirs();
        int w = Math.max(1, root.getWidth()), h = Math.max(1, root.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.MAGENTA);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        try (PrintWriter out = new PrintWriter(new File(dir, name + ".txt"))) {
            dump(root, 0, out);
        }
    }

    static void dump(View v, int depth, PrintWriter out) {
        int[] at = new int[2];
        v.getLocationOnScreen(at);
        String id = "";
        try {
            if (v.getId() != View.NO_ID) id = v.getResources().getResourceEntryName(v.getId());
        } catch (Exception e) {
            id = "#" + Integer.toHexString(v.getId());
        }
        StringBuilder line = new StringBuilder();
        for (int i = 0; i < depth; i++) line.append("  ");
        line.append(v.getClass().getSimpleName()).append(' ').append(id)
                .append(" [").append(at[0]).append(',').append(at[1]).append(' ').append(v.getWidth()).append('x').append(v.getHeight()).append(']');
        if (v.getVisibility() != View.VISIBLE) line.append(v.getVisibility() == View.GONE ? " GONE" : " INVISIBLE");
        else if (!v.isShown()) line.append(" hidden");
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            line.append(" text=\"").append(String.valueOf(t.getText()).replace('\n', ' ')).append('"')
                    .append(" color=#").append(Integer.toHexString(t.getCurrentTextColor()));
        }
        Drawable bg = v.getBackground();
        if (bg instanceof ColorDrawable) line.append(" bg=#").append(Integer.toHexString(((ColorDrawable) bg).getColor()));
        if (v.isClickable()) line.append(" clickable");
        if (v.isShown() && (v.getWidth() == 0 || v.getHeight() == 0)) line.append("  <<ZERO");
        out.println(line);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), depth + 1, out);
        }
    }
}
