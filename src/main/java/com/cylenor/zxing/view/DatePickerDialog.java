/*
 * Builds a date chooser from three WheelViews, each holding a calendar value as its index: the
 * year as an offset from 1900, the month as zero-based and the day as day minus one. Whenever the
 * year or month wheel changes, the day wheel gets a new adapter sized to that month, so its range
 * always matches the chosen month. The result goes to the DialogDatePicker the caller registered;
 * with none registered, the buttons still close the dialog but report nothing.
 */
package com.cylenor.zxing.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.velvolix.wangzuwang.R;
import com.velvolix.wheelview.OnWheelChangedListener;
import com.velvolix.wheelview.WheelAdapter;
import com.velvolix.wheelview.WheelView;

import java.util.Calendar;
import java.util.Locale;

/**
 * Bottom dialog with year, month and day wheels, opening on today. OK reports the date as
 * yyyy-MM-dd with flag true; cancelling in any way reports "" with flag false.
 */
public class DatePickerDialog extends Dialog {

    public interface DialogDatePicker {
        void dialogdo(String txt, boolean flag);
    }

    private static final int START_YEAR = 1900;
    /**
     * Null until setDialogDatePicker is called; both result paths check for null before reporting.
     */
    private DialogDatePicker dialogDatePicker;
    private WheelView year, month, day;

    public DatePickerDialog(Context context, int theme) {
        super(context, theme);
    }

    public void setDialogDatePicker(DialogDatePicker dialogDatePicker) {
        this.dialogDatePicker = dialogDatePicker;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wheel_date_picker);
        year = (WheelView) findViewById(R.id.year);
        month = (WheelView) findViewById(R.id.month);
        day = (WheelView) findViewById(R.id.day);
        Calendar today = Calendar.getInstance();
        // Items run from 1900 through the current year, so a year later than today's cannot be
        // chosen.
        year.setAdapter(new NumberAdapter(START_YEAR, today.get(Calendar.YEAR), "%d年"));
        year.setCurrentItem(today.get(Calendar.YEAR) - START_YEAR);
        month.setAdapter(new NumberAdapter(1, 12, "%02d月"));
        // Calendar.MONTH is already zero-based, so it matches the index of a 1..12 adapter
        // directly.
        month.setCurrentItem(today.get(Calendar.MONTH));
        // The day wheel has no adapter until updateDays runs, so it must run before a day is
        // selected; today's day always fits the range it builds.
        updateDays();
        day.setCurrentItem(today.get(Calendar.DAY_OF_MONTH) - 1);
        OnWheelChangedListener daysFollow = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                updateDays();
            }
        };
        // Only the year and month wheels resize the day wheel. Going from day 31 to a 30-day month
        // gives a 30-item adapter, and WheelView.setAdapter then clamps the day index from 30 to
        // 29.
        year.addChangingListener(daysFollow);
        month.addChangingListener(daysFollow);

        findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Indices map back by adding offsets: year index 95 gives 1900 + 95 = 1995, month
                // index 4 prints as 05, and day index 19 prints as 20. Locale.US keeps the digits
                // ASCII.
                String txt = String.format(Locale.US, "%04d-%02d-%02d", START_YEAR + year.getCurrentItem(),
                        month.getCurrentItem() + 1, day.getCurrentItem() + 1);
                if (dialogDatePicker != null) {
                    dialogDatePicker.dialogdo(txt, true);
                }
                // dismiss does not fire the cancel listener, so a confirmed date is reported
                // exactly once.
                dismiss();
            }
        });
        findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        // Cancel button, back key and touching outside all end here.
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (dialogDatePicker != null) {
                    dialogDatePicker.dialogdo("", false);
                }
            }
        });

        // Docks the window at the bottom of the screen and stretches it to the full display width,
        // letting its height follow the content.
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(getContext().getResources().getDisplayMetrics().widthPixels,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /** Gives the day wheel as many days as the chosen month has. */
    private void updateDays() {
        Calendar c = Calendar.getInstance();
        c.clear();
        // clear followed by setting the first of the month makes getActualMaximum depend only on
        // year and month. A February of a leap year gives 29 items; any other February gives 28.
        c.set(START_YEAR + year.getCurrentItem(), month.getCurrentItem(), 1);
        day.setAdapter(new NumberAdapter(1, c.getActualMaximum(Calendar.DAY_OF_MONTH), "%02d日"));
    }

    /** The numbers min..max, each shown with format. */
    private static class NumberAdapter implements WheelAdapter {
        private final int min, max;
        private final String format;

        NumberAdapter(int min, int max, String format) {
            this.min = min;
            this.max = max;
            this.format = format;
        }

        @Override
        public int getItemsCount() {
            // Inclusive range, so 1..12 gives 12 items.
            return max - min + 1;
        }

        @Override
        public int getMaximumLength() {
            // Takes the last item's text as the widest. For 01月..12月 every item is 3 characters.
            return getItem(getItemsCount() - 1).length();
        }

        @Override
        public String getItem(int index) {
            // Index 0 shows min, so the shown number is always min plus the wheel index.
            return String.format(Locale.US, format, min + index);
        }
    }
}
