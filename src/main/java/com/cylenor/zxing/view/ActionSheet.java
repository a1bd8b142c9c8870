/*
 * Builds a bottom dialog whose choices are kept in three parallel lists, one entry per
 * addSheetItem call, and turned into views only when show runs. builder inflates the layout and
 * creates the dialog, so setTitle, setCancelable and setCanceledOnTouchOutside need it to be
 * called first. Clicking an item calls its listener, if there is one, with the item's position and
 * then dismisses the dialog; the cancel button only dismisses.
 */
package com.cylenor.zxing.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.velvolix.wangzuwang.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom sheet listing choices above a cancel button. Call builder() first; the other setters
 * chain. Picking an item closes the sheet and reports the item's 1-based position.
 */
public class ActionSheet {

    public enum SheetItemColor {
        Blue("#037BFF"), Red("#FD4A2E");

        /**
         * A hex colour string, parsed each time show builds the items.
         */
        private final String color;

        SheetItemColor(String color) {
            this.color = color;
        }
    }

    public interface OnSheetItemClickListener {
        void onClick(int which);
    }

    /** More items than this and the list scrolls within half the screen height. */
    private static final int MAX_UNSCROLLED = 7;
    private final Context context;
    private Dialog dialog;
    private TextView txt_title;
    private LinearLayout lLayout_content;
    private ScrollView sLayout_content;
    /**
     * names, colors and listeners always grow together, so index i in each list belongs to the
     * same item.
     */
    private final List<String> names = new ArrayList<String>();
    private final List<SheetItemColor> colors = new ArrayList<SheetItemColor>();
    private final List<OnSheetItemClickListener> listeners = new ArrayList<OnSheetItemClickListener>();

    public ActionSheet(Context context) {
        this.context = context;
    }

    public ActionSheet builder() {
        View view = LayoutInflater.from(context).inflate(R.layout.view_actionsheet, null);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // The minimum width and the window layout both use the screen width, so the sheet spans
        // the screen; the gravity puts it at the bottom.
        view.setMinimumWidth(dm.widthPixels);
        sLayout_content = (ScrollView) view.findViewById(R.id.sLayout_content);
        lLayout_content = (LinearLayout) view.findViewById(R.id.lLayout_content);
        txt_title = (TextView) view.findViewById(R.id.txt_title);
        view.findViewById(R.id.txt_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only dismisses; no item listener is told.
                dialog.dismiss();
            }
        });
        dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.LEFT | Gravity.BOTTOM);
        window.setLayout(dm.widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT);
        return this;
    }

    public ActionSheet setTitle(String title) {
        txt_title.setText(title);
        txt_title.setVisibility(View.VISIBLE);
        return this;
    }

    public ActionSheet setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public ActionSheet setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public ActionSheet addSheetItem(String name, SheetItemColor color, OnSheetItemClickListener listener) {
        names.add(name);
        // A null colour falls back to Blue; a null listener is allowed, and the item then just
        // closes the sheet.
        colors.add(color == null ? SheetItemColor.Blue : color);
        listeners.add(listener);
        return this;
    }

    public void show() {
        // Views are rebuilt from the lists on every show, so items added after an earlier show
        // appear too.
        lLayout_content.removeAllViews();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // From eight items on, the scroll view is fixed at half the screen height.
        if (names.size() > MAX_UNSCROLLED) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) sLayout_content.getLayoutParams();
            lp.height = dm.heightPixels / 2;
            sLayout_content.setLayoutParams(lp);
        }
        // This is 45 dp in pixels; at a density of 3 it is 135 px.
        int itemHeight = (int) (45 * dm.density);
        for (int i = 0; i < names.size(); i++) {
            // Positions start at 1, so the first item reports 1.
            final int which = i + 1;
            final OnSheetItemClickListener listener = listeners.get(i);
            TextView item = new TextView(context);
            item.setText(names.get(i));
            item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            item.setGravity(Gravity.CENTER);
            item.setTextColor(Color.parseColor(colors.get(i).color));
            item.setBackgroundColor(Color.WHITE);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClick(which);
                    }
                    dialog.dismiss();
                }
            });
            // A divider goes above every item except the first. Its 0.5 dp height is kept to at
            // least 1 px, because at density 1.5 it would round down to 0.
            if (i > 0) {
                View line = new View(context);
                line.setBackgroundColor(0xFFDDDDDD);
                lLayout_content.addView(line, new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, Math.max(1, (int) (0.5f * dm.density))));
            }
            lLayout_content.addView(item, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, itemHeight));
        }
        dialog.show();
    }
}
