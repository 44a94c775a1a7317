/*
 * Shows a date picker in an alert dialog and keeps the chosen date in fields. dateTimePicKDialog
 * inflates the layout, then init seeds the picker from initDateTime or today and registers this
 * object as its change listener. The dialog is then shown, and onDateChanged is called once by
 * hand so that dateTime, selectionTime and the title reflect the starting date. Each later picker
 * change recomputes those values. The positive button rejects a date later than now with a toast
 * and otherwise calls the registered callback, which can read getDateTime. spliteString is a
 * standalone static string helper.
 */
package com.pelvovio.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.pelvovio.R;
import com.pelvovio.app.RuntimeContext;
import com.torletor.utils.ToastUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 *
 * 日期+ 时间选择器
 */
public class DateTimePickerDialogUtil implements DatePicker.OnDateChangedListener {

    private DatePicker datePicker;
    private TimePicker timePicker;
    private AlertDialog alertDialog;
    /**
     * initDateTime is the starting date text and also the dialog's first title. init replaces it
     * with a text built from today when it is empty or equals the not-set resource string.
     */
    private String initDateTime;
    private Activity activity;
    private DateSetCallBack callBack;
    /**
     * dateTime holds the chosen date as yyyy-MM-dd. selectionTime holds the same date in epoch
     * milliseconds, carrying the clock time of its calculation; it is compared against now on
     * confirm.
     */
    private String dateTime;
    private long selectionTime;

    /**
     * 初始日期格式 yyyy-MM-dd
     */
    public DateTimePickerDialogUtil(String initDateTime, Activity activity) {
        super();
        this.initDateTime = initDateTime;
        this.activity = activity;

    }

    /**
     * Expects a yyyy-MM-dd prefix. Month text "03" becomes Calendar month 2 because Calendar
     * months start at zero. Only the first two characters of the day part are used, so trailing
     * text such as " 10:00" is ignored. A day part shorter than two characters, fewer than three
     * parts, or non-digits all throw.
     */
    private Calendar getCalendarByInintData(String initDateTime) {
        Calendar calendar = Calendar.getInstance();

        // 按 yyyy-MM-dd 截取年月日
        String[] parts = initDateTime.split("-");
        int currentYear = Integer.valueOf(parts[0]).intValue();
        int currentMonth = Integer.valueOf(parts[1]).intValue() - 1;
        int currentDay = Integer.valueOf(parts[2].substring(0, 2)).intValue();

        // set(year, month, day) leaves the hour, minute and second taken from getInstance, so the
        // result carries the current clock time.
        calendar.set(currentYear, currentMonth, currentDay);
        return calendar;
    }

    /**
     * 截取子串
     *
     * @param srcStr
     *            源串
     * @param pattern
     *            匹配模式
     * @param indexOrLast
     *            "index" 取第一次匹配，否则取最后一次匹配
     * @param frontOrBack
     *            "front" 取匹配之前的部分，否则取匹配之后的部分
     * @return 截取的子串，未匹配时为空串
     */
    public static String spliteString(String srcStr, String pattern,
                                      String indexOrLast, String frontOrBack) {
        // Example: spliteString("a-b-c", "-", "index", "front") gives "a", and with "last" and
        // "back" it gives "c". No match yields "". The back part starts at loc + 1, one character
        // past where the match begins.
        String result = "";
        int loc = -1;
        if (indexOrLast.equalsIgnoreCase("index")) {
            loc = srcStr.indexOf(pattern); // 取得字符串第一次出现的位置
        } else {
            loc = srcStr.lastIndexOf(pattern); // 最后一个匹配串的位置
        }
        if (frontOrBack.equalsIgnoreCase("front")) {
            if (loc != -1)
                result = srcStr.substring(0, loc); // 截取子串
        } else {
            if (loc != -1)
                result = srcStr.substring(loc + 1, srcStr.length()); // 截取子串
        }
        return result;
    }

    /**
     * 弹出日期时间选择器
     */
    public AlertDialog dateTimePicKDialog(final TextView inputDate) {
        // The view is inflated without a parent because setView attaches it to the dialog.
        LinearLayout dateTimeLayout = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.commom_date_time, null);
        datePicker = (DatePicker) dateTimeLayout.findViewById(R.id.datepicker);


        // init touches only the picker, so it can run before the dialog exists. Picker changes can
        // only arrive once the dialog is shown, and by then alertDialog, which onDateChanged uses,
        // is assigned.
        init(datePicker);

        alertDialog = new AlertDialog.Builder(activity)
                .setTitle(initDateTime)
                .setView(dateTimeLayout)
                .setPositiveButton(RuntimeContext.getAppContext().getString(R.string.data_picker_set),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                // selectionTime keeps the clock time from its last calculation, so
                                // picking today gives a value at or before now and passes, while
                                // any later day shows the toast and skips the callback.
                                // setOnDateSetCallBack must have been called before the user
                                // confirms.
                                if (selectionTime > System.currentTimeMillis()) {
                                    ToastUtils.showToast(RuntimeContext
                                            .getAppContext().getString(R.string.data_picker_errorBirthday));
                                } else {
                                    callBack.set();
                                }

                            }
                        })
                .setNegativeButton(RuntimeContext.getAppContext().getString(R.string.data_picker_cancel),
                        new DialogInterface.OnClickListener() {
                            // Cancel adds nothing beyond the dismissal that AlertDialog buttons
                            // perform by default.
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {

                            }
                        }).show();

        // onDateChanged reads the picker directly, so these dummy arguments do not matter. The
        // call fills dateTime and selectionTime and retitles the dialog before the user changes
        // anything.
        onDateChanged(null, 0, 0, 0);
        return alertDialog;
    }

    /**
     * Returns null until the dialog has been shown or setDateTime has been called.
     */
    public String getDateTime() {
        return dateTime;
    }

    public void init(DatePicker datePicker) {
        Calendar calendar = Calendar.getInstance();
        // Null, "" and the not-set placeholder all mean there is no start date. In that case the
        // picker starts on today and initDateTime is replaced by a text built from the current
        // calendar fields.
        if ((initDateTime == null || "".equals(initDateTime)
                || RuntimeContext.getAppContext()
                .getString(R.string.edit_data_not).equals(initDateTime))) {
            initDateTime = calendar.get(Calendar.YEAR) + "年"
                    + calendar.get(Calendar.MONTH) + "月"
                    + calendar.get(Calendar.DAY_OF_MONTH);

        } else {
            calendar = getCalendarByInintData(initDateTime);
        }
        // Passing this as the listener routes every date change on the picker to onDateChanged.
        datePicker.init(calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH), this);
    }

    @Override
    public void onDateChanged(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(datePicker.getYear(), datePicker.getMonth(),
                datePicker.getDayOfMonth());

        selectionTime = calendar.getTimeInMillis();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        dateTime = formatter.format(calendar.getTime());

        // The title shows the yyyy-MM-dd text. alertDialog is non-null here because this runs only
        // after show.
        alertDialog.setTitle(dateTime);


    }

    /**
     * The callback has no arguments; receivers read the chosen date through getDateTime.
     */
    public interface DateSetCallBack {
        void set();
    }

    public void setOnDateSetCallBack(DateSetCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * This overrides the stored text, but the next onDateChanged overwrites it again.
     */
    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }


}
