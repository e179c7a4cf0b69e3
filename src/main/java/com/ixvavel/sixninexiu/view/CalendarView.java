/*
 * Draws a sign-in calendar as a custom View. computeDays fills dayNumbers and the month bounds
 * from currentDate. onDraw paints week labels, day numbers and stamp bitmaps from signStatusMap,
 * today and signStatus, and the touch handlers map taps back to cells. The shared calendar is
 * moved by several methods, so most of them set it from currentDate before reading it.
 * CalendarStyle holds the sizes and paints, built in onLayout from the height that onMeasure
 * picks. A tap reaches OnDateClickListener only for a day whose map value is 0.
 */
package com.ixvavel.sixninexiu.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.ixvavel.sixninexiu.R;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Month grid of 42 cells (6 rows of 7, Sunday first) with sign-in stamps. The cell data is only
 * built by computeDays, which runs from setOnItemClickListener and whenever the shown month
 * changes. Until then monthEndIndex is 0,
 * every cell counts as after the month, and nothing is drawn or clickable.
 */
public class CalendarView extends View {
    private static final String TAG = "CalendarView";

    private CalendarStyle style;
    private Calendar calendar;

    private Date currentDate;
    private Date pressedDate;
    /**
     * Cell index from 0 to 41 under the finger at ACTION_DOWN.
     */
    private int pressedIndex;
    private Date releasedDate;
    private int releasedIndex;
    /**
     * Index of the cell holding day 1, from 1 to 7, because a month starting on Sunday gets 7.
     */
    private int firstDayOffset;
    /**
     * First cell index after the month's last day; cells from here on are skipped.
     */
    private int monthEndIndex;
    /**
     * Day-of-month shown in each cell, including the previous-month and next-month fillers.
     */
    private int[] dayNumbers = new int[42];
    /**
     * Set when the month starts on Sunday; the first row then holds only previous-month days, and
     * drawing and hit testing shift up by one row to skip it.
     */
    private boolean sixWeekMode = false;

    private OnDateClickListener listener;
    private Bitmap signedBitmap;
    private Bitmap signBitmap;
    private Bitmap makeupBitmap;
    private Bitmap signingBitmap;

    private int signStatus;
    private int today;

    /**
     * Keys are zero-based day strings, so day 5 is stored under "4"; onDraw reads the values -1, 0
     * and 1.
     */
    private Map<String, Integer> signStatusMap = new HashMap<>();


    public CalendarView(Context context) {
        super(context);
        this.initView();
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initView();
    }

    public void setToday(int today) {//日期
        this.today = today;
    }

    /**
     * Copies the map into the field rather than keeping the caller's map. Nothing is invalidated
     * here, so the new data shows on the next draw.
     */
    public void setSignData(Map<String, Integer> signMap, int status, int today) {
        this.signStatusMap.clear();
        this.signStatusMap.putAll(signMap);
        this.today = today;//记录日期
        this.signStatus = status;//1.已签到 0.未签到
    }

    private void initView() {
        // The four stamp bitmaps are loaded once here and reused in every draw.
        BitmapDrawable bd_sign = (BitmapDrawable) this.getResources().getDrawable(R.drawable.sign_chapter);
        BitmapDrawable bd_signed = (BitmapDrawable) this.getResources().getDrawable(R.drawable.signed_chapter);
        BitmapDrawable bd_makeup = (BitmapDrawable) this.getResources().getDrawable(R.drawable.signbu_chapter);
        BitmapDrawable bd_signing = (BitmapDrawable) this.getResources().getDrawable(R.drawable.signeding_chapter);

        this.signBitmap = bd_sign.getBitmap();
        this.signedBitmap = bd_signed.getBitmap();
        this.makeupBitmap = bd_makeup.getBitmap();
        this.signingBitmap = bd_signing.getBitmap();

        this.currentDate = new Date();
        this.calendar = Calendar.getInstance();
        // Default today is the device's current day of month, until setToday or setSignData
        // replaces it.
        this.today = calendar.get(Calendar.DAY_OF_MONTH);//获取一个月中的某一天
        this.calendar.setTime(this.currentDate);
        this.style = new CalendarStyle();

        final Resources resources = this.getResources();
        final DisplayMetrics dm = resources.getDisplayMetrics();

        // Density is kept for the stroke width worked out in initPaints.
        this.style.density = dm.density;
        this.setBackgroundColor(this.style.backgroundColor);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        this.style.viewWidth = MeasureSpec.getSize(widthMeasureSpec);

        // Height is a fraction of the screen height: on a 1920 px screen, 1920*12/35 = 658 px in
        // six-week mode, otherwise 1920*2/5 = 768 px.
        if (sixWeekMode)
            this.style.viewHeight = this.getResources().getDisplayMetrics().heightPixels * 12 / 35;//高度
        else
            this.style.viewHeight = this.getResources().getDisplayMetrics().heightPixels * 2 / 5;
        // An EXACTLY spec makes the default measuring in super keep this height.
        final int heightSpec = MeasureSpec.makeMeasureSpec(this.style.viewHeight, MeasureSpec.EXACTLY);

        this.setMeasuredDimension(widthMeasureSpec, heightSpec);
        super.onMeasure(widthMeasureSpec, heightSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (changed) {
            // Paints and cell sizes are rebuilt only when the layout bounds change.
            this.style.initPaints();
        }
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y; // baseline
        float x;
        float rowTop;

        rowTop = this.style.paddingTop;// 上边距
        // Baseline sits half of the header height plus the text size below the top, roughly
        // centring the labels vertically.
        y = rowTop + (this.style.headerHeight + this.style.headerTextSize) / 2;// 第一排文字的baseline

        // 画表头标签
        for (int i = 0; i < this.style.weekLabels.length; i++) {
            x = i * this.style.cellWidth + (this.style.cellWidth - this.style.headerPaint.measureText(this.style.weekLabels[i])) / 2;
            canvas.drawText(this.style.weekLabels[i], x, y, this.style.headerPaint);
        }

        this.calendar.setTime(this.currentDate);

        String currentTag = this.calendar.get(Calendar.YEAR) + "" + this.calendar.get(Calendar.MONTH);

        this.calendar.setTime(this.currentDate);
        String calenderTag = this.calendar.get(Calendar.YEAR) + "" + this.calendar.get(Calendar.MONTH);

        int actualCurrentDay;
        if (currentTag.equals(calenderTag)) {
            // Cell index of currentDate's day: with day 1 at index 3, day 10 lands at 10 + 3 - 1 =
            // 12. Cells from here on are treated as today or later.
            actualCurrentDay = this.calendar.get(Calendar.DAY_OF_MONTH) + this.firstDayOffset - 1;
        } else {
            actualCurrentDay = -1;
        }

        // Day of month that gets the sign or signed stamp, chosen by signStatus.
        int state = this.today;
        for (int i = 0; i < 42; i++) {
            if (this.isBeforeMonth(i) || this.isAfterMonth(i))
                continue;

            // 根据日历状态选择颜色并标记背景
            int color;
            if (actualCurrentDay != -1 && i >= actualCurrentDay) {//某一天

                // Only today's cell gets a stamp in this branch; later days show a plain number in
                // normalColor.
                if (this.dayNumbers[i] == state) {
                    if (this.signStatus != 1) {
                        color = this.style.normalColor;
                        this.drawCellBitmap(canvas, i, "" + this.dayNumbers[i], this.signBitmap);
                    } else {
                        color = this.style.mutedColor;
                        this.drawCellBitmap(canvas, i, "" + this.dayNumbers[i], this.signedBitmap);
                    }
                } else {
                    color = this.style.normalColor;
                }
                this.drawCellText(canvas, i, "" + this.dayNumbers[i], color);
            } else if (actualCurrentDay != -1) {
                color = this.style.mutedColor;
                if (this.signStatusMap.get("" + (this.dayNumbers[i] - 1)) != null) {
                    if (this.signStatusMap.get("" + (this.dayNumbers[i] - 1)) == -1) {//未签到
                        this.drawCellBitmap(canvas, i, "" + this.dayNumbers[i], this.makeupBitmap);
                        this.drawCellText(canvas, i, "" + this.dayNumbers[i], color);
                    } else if (this.signStatusMap.get("" + (this.dayNumbers[i] - 1)) == 1) {
                        this.drawCellBitmap(canvas, i, "" + this.dayNumbers[i], this.signedBitmap);//已签到改变图标
                        this.drawCellText(canvas, i, "" + this.dayNumbers[i], color);
                    } else if (this.signStatusMap.get("" + (this.dayNumbers[i] - 1)) == 0) {
                        // A value of 0 draws only the signing stamp, without the day number.
                        this.drawCellBitmap(canvas, i, "" + this.dayNumbers[i], this.signingBitmap);//正在领取改变图标
                    }
                }

            }


        }

        super.onDraw(canvas);
    }

    /**
     * 计算日历每个格子里的数字
     */
    private void computeDays() {
        // Moving to day 1 reads the weekday the month starts on.
        this.calendar.setTime(this.currentDate);
        this.calendar.set(Calendar.DAY_OF_MONTH, 1);

        int weekday = this.calendar.get(Calendar.DAY_OF_WEEK);
        // Sunday (1) becomes 8, so a Sunday start leaves a whole leading row to the previous
        // month.
        if (weekday == 1) {
            weekday = 8;
        }
        int dayOffset = weekday - 1;
        this.firstDayOffset = dayOffset;

        if (dayOffset == 7)
            this.sixWeekMode = true;

        this.dayNumbers[dayOffset] = 1; // 当月第一天的天数算出来
        if (dayOffset > 0) {
            // Day 0 rolls back to the last day of the previous month; if that month has 31 days
            // and the offset is 3, cells 2, 1 and 0 get 31, 30 and 29.
            this.calendar.set(Calendar.DAY_OF_MONTH, 0);
            int previousDayNumber = this.calendar.get(Calendar.DAY_OF_MONTH);//上月的天数

            for (int i = (dayOffset - 1); i >= 0; i--) {
                this.dayNumbers[i] = previousDayNumber--;//给上面赋值
            }
        }

        this.calendar.setTime(this.currentDate);
        // Next month's day 0 is this month's last day, which equals its day count.
        this.calendar.add(Calendar.MONTH, 1);
        this.calendar.set(Calendar.DAY_OF_MONTH, 0);

        int monthDay = this.calendar.get(Calendar.DAY_OF_MONTH);//本月总天数
        // Cells after day 1 get 2 up to monthDay.
        for (int i = 1; i < monthDay; i++) {
            this.dayNumbers[dayOffset + i] = i + 1;
        }

        // With offset 7 and 30 days this is 37, and the trailing cells 37 to 41 get 1 to 5.
        this.monthEndIndex = dayOffset + monthDay;

        for (int i = dayOffset + monthDay; i < 42; i++) {
            this.dayNumbers[i] = i - (dayOffset + monthDay) + 1;//下月天数
        }

        if (this.monthEndIndex < 42) {
        }

        // Restores calendar to currentDate after the day moves above.
        this.calendar.setTime(this.currentDate);
    }

    /***
     * 具体每个数字画的准备工作
     * @param canvas
     * @param cellIndex
     * @param text
     */
    private void drawCellText(Canvas canvas, int cellIndex, String text, int color) {
        // Column and row are 1-based, as column() and row() return them.
        int col = this.column(cellIndex);
        int row = this.row(cellIndex);

        this.style.dayPaint.setColor(color);
        // Centres the text horizontally in its column.
        final float x = (col - 1) * this.style.cellWidth + (this.style.cellWidth - this.style.dayPaint.measureText(text)) / 2;
        float y;
        // In six-week mode row - 2 draws grid row 2 in the first slot under the header.
        if (this.sixWeekMode) {
            y = this.style.paddingTop + this.style.headerHeight + (row - 2) * this.style.cellHeight + (this.style.cellHeight + this.style.dayTextSize) / 2;
        } else {
            y = this.style.paddingTop + this.style.headerHeight + (row - 1) * this.style.cellHeight + (this.style.cellHeight + this.style.dayTextSize) / 2;
        }
        canvas.drawText(text, x, y, this.style.dayPaint);

    }

    private void drawCellBitmap(Canvas canvas, int cellIndex, String text, Bitmap bitmap) {
        int col = this.column(cellIndex);
        int row = this.row(cellIndex);
        // Centres the bitmap in the cell, shifted by strokeWidth on both axes.
        float x = (col - 1) * this.style.cellWidth + this.style.strokeWidth + this.style.cellWidth / 2.0f - bitmap.getWidth() / 2.0f;
        float y;
        if (this.sixWeekMode) {
            y = this.style.paddingTop + this.style.headerHeight + (row - 2) * this.style.cellHeight + this.style.strokeWidth + this.style.cellHeight / 2.0f - bitmap.getHeight() / 2.0f;
        } else {
            y = this.style.paddingTop + this.style.headerHeight + (row - 1) * this.style.cellHeight + this.style.strokeWidth + this.style.cellHeight / 2.0f - bitmap.getHeight() / 2.0f;
        }

        canvas.drawBitmap(bitmap, x, y, null);
    }

    /**
     * 触摸事件，可提供监听
     *
     * @param event
     * @return
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                this.handlePress(event.getX(), event.getY());
                break;
            }
            case MotionEvent.ACTION_UP: {
                this.handleRelease(event.getX(), event.getY());
                // 判断是哪天
                if (this.pressedDate != null && this.releasedDate != null &&
                        this.pressedDate.getDate() == this.releasedDate.getDate() &&
                        this.signStatusMap != null && this.signStatusMap.get("" + (this.releasedDate.getDate() - 1)) != null &&
                        this.signStatusMap.get("" + (this.releasedDate.getDate() - 1)) == 0) {
                    this.listener.onDateClick(this.releasedDate.getDate());
                }

                break;
            }
        }

        // Always consuming the event keeps the view receiving ACTION_UP after ACTION_DOWN.
        return true;
    }

    private void handlePress(float x, float y) {
        this.pressedDate = null;
        if (y > this.style.paddingTop + this.style.headerHeight) {
            // Columns and rows count from 1: with cellWidth 100, x = 250 gives column 3, and row 1
            // column 3 is index 2, or index 9 in six-week mode.
            int col = (int) (Math.floor(x / this.style.cellWidth) + 1);
            int row = (int) (Math.floor((y - (this.style.paddingTop + this.style.headerHeight)) / this.style.cellHeight) + 1);

            if (this.sixWeekMode) {
                this.pressedIndex = (row) * 7 + col - 1;
            } else
                this.pressedIndex = (row - 1) * 7 + col - 1;

            this.calendar.setTime(this.currentDate);
            if (this.isBeforeMonth(this.pressedIndex) || this.isAfterMonth(this.pressedIndex))
                return;
            // Setting DATE on currentDate's month turns the cell into a Date; only its day of
            // month is compared on release.
            this.calendar.set(Calendar.DATE, this.dayNumbers[this.pressedIndex]);
            this.pressedDate = this.calendar.getTime();
        }
    }

    private void handleRelease(float x, float y) {
        // Cleared first, so a release on the header or outside the month leaves no date and the
        // listener isn't called.
        this.releasedDate = null;
        if (y > this.style.paddingTop + this.style.headerHeight) {
            int col = (int) (Math.floor(x / this.style.cellWidth) + 1);
            int row = (int) (Math.floor((y - (this.style.paddingTop + this.style.headerHeight)) / this.style.cellHeight) + 1);

            if (this.sixWeekMode)
                this.releasedIndex = (row) * 7 + col - 1;
            else
                this.releasedIndex = (row - 1) * 7 + col - 1;

            this.calendar.setTime(this.currentDate);
            if (this.isBeforeMonth(this.releasedIndex) || this.isAfterMonth(this.releasedIndex)) {
                return;
            }

            // 点错时会超出范围，过滤掉
            if (this.releasedIndex < this.dayNumbers.length) {
                this.calendar.set(Calendar.DATE, this.dayNumbers[this.releasedIndex]);
                this.releasedDate = this.calendar.getTime();
            }
        }
    }

    /**
     * 触摸事件提供的监听
     *
     * @param listener
     */
    public void setOnItemClickListener(OnDateClickListener listener) {
        this.listener = listener;
        // Cells are only computed here and when the month changes, so the grid stays empty until a
        // listener is set.
        this.computeDays();
    }

    public interface OnDateClickListener {
        void onDateClick(int day);
    }

    private boolean isBeforeMonth(int cellIndex) {
        if (cellIndex < this.firstDayOffset)
            return true;
        return false;
    }

    private boolean isAfterMonth(int cellIndex) {
        if (cellIndex >= this.monthEndIndex)
            return true;
        return false;
    }

    private int column(int cellIndex) {
        return cellIndex % 7 + 1;
    }

    private int row(int cellIndex) {
        return cellIndex / 7 + 1;
    }

    public String getYearAndmonth() {
        this.calendar.setTime(this.currentDate);
        // Calendar months are zero-based, hence the +1; the month has no leading zero.
        return this.calendar.get(Calendar.YEAR) + "-" + (this.calendar.get(Calendar.MONTH) + 1);
    }

    /**
     * currentDate changes and the cell numbers are recomputed before the redraw.
     */
    public String prevMonth() {
        this.calendar.setTime(this.currentDate);
        this.calendar.add(Calendar.MONTH, -1);
        this.currentDate = this.calendar.getTime();
        this.computeDays();
        this.invalidate();
        return this.getYearAndmonth();

    }

    public String nextMonth() {
        this.calendar.setTime(this.currentDate);
        // Calendar.add keeps the day where it can and clamps it otherwise, so day 31 becomes 30
        // when moving into a 30-day month.
        this.calendar.add(Calendar.MONTH, 1);

        this.currentDate = this.calendar.getTime();
        this.computeDays();
        this.invalidate();
        return this.getYearAndmonth();

    }

    /**
     * Shows the month of the given date, and that date's day becomes the reference day for
     * actualCurrentDay.
     */
    public void setCalendarData(Date date) {
        this.calendar.setTime(date);
        this.currentDate = this.calendar.getTime();
        this.computeDays();
        this.invalidate();
    }

    public void getCalendatData() {
        this.calendar.getTime();
    }

    /**
     * Sizes and paints in pixels, filled by the outer view's onMeasure and initView and completed
     * in initPaints.
     */
    private class CalendarStyle {
        public int viewWidth;
        public int viewHeight;
        public float paddingTop;
        public float headerHeight;
        public float cellWidth;
        public float cellHeight;
        public float strokeWidth;

        public Paint strokePaint;
        public Paint headerPaint;
        public Paint dayPaint;
        public Paint fillPaint;

        public float headerTextSize;
        public float dayTextSize;

        public float density;

        public int backgroundColor = Color.parseColor("#FFFFFF");
        private int accentColor = Color.parseColor("#ff2f58");
        private int mutedColor = Color.parseColor("#999999");
        private int normalColor = Color.parseColor("#666666");
        private int alertColor = Color.parseColor("#F24949");

        /**
         * Labels are drawn left to right, matching the Sunday-first columns of the grid.
         */
        public String[] weekLabels = {"SU", "MO", "TU", "WE", "TH", "FA", "SA"};

        public CalendarStyle() {
            super();
        }

        public void initPaints() {
            // 计算字体绘制相关高度信息
            /*
                |---paddingTop---|
                |---headerHeight---|
                |--------------------
                |--------------------
                ----------------------
                |--------------------
                |--------------------
                ----------------------
                |--------------------
                |--------------------
             */
            final float rowCount = CalendarView.this.sixWeekMode ? 6 : 7;
            // cellHeight reads the paddingTop and headerHeight left by the previous call; on the
            // first call both are 0, so it is viewHeight / rowCount.
            this.cellHeight = (this.viewHeight - this.paddingTop - this.headerHeight) / rowCount;

            float _height = this.viewHeight / rowCount;
            this.paddingTop = 0;
            // Header is 1.3 * 0.7 = 0.91 of a row: with viewHeight 768 and 7 rows, a row is 109.7
            // px and the header 99.8 px.
            this.headerHeight = (float) ((_height + 0.3f * _height) * 0.7);


            // Seven equal columns across the measured width.
            this.cellWidth = this.viewWidth / 7f;

            this.strokePaint = new Paint();
            this.strokePaint.setColor(this.alertColor);
            this.strokePaint.setStyle(Paint.Style.STROKE);
            this.strokeWidth = (float) (0.5 * this.density);
            // At least one pixel: density 1.5 gives 0.75, which is raised to 1.
            this.strokeWidth = this.strokeWidth < 1 ? 1 : this.strokeWidth;

            this.headerPaint = new Paint();
            this.headerPaint.setColor(this.accentColor);
            this.headerPaint.setAntiAlias(true);
            // Label text is 55 percent of the header height; day text below is 40 percent of a
            // cell.
            this.headerTextSize = this.headerHeight * 0.55f;
            this.headerPaint.setTextSize(this.headerTextSize);
            this.headerPaint.setTypeface(Typeface.DEFAULT);

            this.dayPaint = new Paint();
            this.dayPaint.setColor(this.accentColor);
            this.dayPaint.setAntiAlias(true);
            this.dayTextSize = this.cellHeight * 0.40f;
            this.dayPaint.setTextSize(this.dayTextSize);
            this.dayPaint.setTypeface(Typeface.DEFAULT);


            this.fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            this.fillPaint.setStyle(Paint.Style.FILL);
        }
    }
}
