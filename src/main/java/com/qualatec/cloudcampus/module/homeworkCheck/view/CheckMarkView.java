/*
 * Places annotation views for a homework check over a zoomable image, mapping each mark's stored
 * position through the current rotation and the image's scale into this layout's coordinates.
 * setMarks stores the marks, the image view and the homework id, resets the image matrix to the
 * current rotation and schedules a rebuild, and applyRotation repeats both steps when the angle
 * changes. Each rebuild inflates one child view per mark according to its state, rotates it,
 * shifts it to offset the rotation and clamps it inside the image bounds. In wrong-feedback mode,
 * tapping tick marks toggles their ids in a list that getWrongFeedbacks reads back. In other
 * modes, some marks open detail screens, and debug builds draw the mapped points as red dots.
 */
package com.qualatec.cloudcampus.module.homeworkCheck.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.common.collect.Lists;
import com.qualatec.common.util.StringUtils;
import com.qualatec.appframework.util.DebugConfig;
import com.qualatec.common.util.ToastUtil;
import com.qualatec.cloudcampus.R;
import com.qualatec.cloudcampus.module.homeworkCheck.TextExplainDetailActivity;
import com.qualatec.cloudcampus.module.homeworkCheck.homeworkDetail.WrongQuestionDetailActivity;
import com.qualatec.thrift.homeworkcheck.CheckMark;
import com.qualatec.thrift.homeworkcheck.Point;
import logging.core.Logger;

import java.util.List;

/**
 * desc : 作业批改批注转换显示
 */
public class CheckMarkView extends FrameLayout {
    private static final String TAG = CheckMarkView.class.getSimpleName();
    /**
     * 对号*
     */
    public static final int MARK_STATE_TICK = 1;


    /**
     * Passed to the wrong-question detail screen when a state-2 mark is tapped outside feedback
     * mode.
     */
    private long homeworkId = 0;

    private List<CheckMark> marks;
    /**
     * Mapped anchor points of the rendered marks, taken before clamping to the image bounds;
     * rebuilt on each render and drawn only in debug builds.
     */
    private List<PointF> markPoints = Lists.newArrayList();

    private boolean wrongFeedbackMode = false;
    /**
     * Ids of tick marks the user toggled in wrong-feedback mode; each setMarks call replaces it
     * with an empty list, so earlier selections are dropped.
     */
    private List<Long> wrongFeedbacks;

    private Context context;
    private ZoomImageView imageView;
    /**
     * The image view's own image matrix, reduced to a pure rotation by updateMatrix and used by
     * mapPoint as the last mapping step.
     */
    private Matrix matrix;

    /**
     * Current rotation in degrees, applied both to mark positions and to each mark view.
     */
    private float rotation = 0.0f;

    private Paint paint = new Paint();


    public CheckMarkView(Context context) {
        super(context);
        init(context);
    }

    public CheckMarkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.context = context;

        // Only debug builds turn on onDraw, which a FrameLayout skips by default, and style the
        // paint for the point markers.
        if (DebugConfig.isDebug()) {
            setWillNotDraw(false);
            paint.setColor(Color.RED);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeWidth(3);
        }
    }

    public void setMarks(List<CheckMark> marks, ZoomImageView imageView, long homeworkId) {
        this.marks = marks;
        this.wrongFeedbacks = Lists.newArrayList();
        this.imageView = imageView;
        this.homeworkId = homeworkId;

        // The matrix is rebuilt before rendering so positions use the stored rotation even when
        // setMarks is called again after applyRotation.
        updateMatrix(this.rotation);
        renderMarks();
    }

    /**
     * 应用图片的旋转角度
     *
     * @param angle 图片的旋转角度
     */
    public void applyRotation(float angle) {
        // Needs setMarks to have stored the image view first; an unchanged angle returns without
        // re-rendering.
        if (rotation != angle) {
            rotation = angle;
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            updateMatrix(rotation);
            renderMarks();
        }
    }

    public void clearMarks() {
        removeAllViews();
    }


    /**
     * Read only when mark views are created, so it must be set before setMarks or the next
     * re-render to change which click listeners are attached.
     */
    public void setWrongFeedback(boolean wrongFeedbackMode) {
        this.wrongFeedbackMode = wrongFeedbackMode;
    }

    public List<Long> getWrongFeedbacks() {
        // Returns a copy, so callers cannot change the internal list; the list is created only in
        // setMarks.
        return Lists.newArrayList(wrongFeedbacks);
    }




    ////////////////////////////////////////////////////////////
    //   渲染批阅标记
    ////////////////////////////////////////////////////////////

    private void renderMarks() {
        // Posting defers the rebuild to the view's message queue, so measured sizes and image
        // bounds are read when it runs, not when it is scheduled.
        post(new Runnable() {
            @Override
            public void run() {
                if (StringUtils.isNotEmpty(marks)) {
                    // Each run replaces all children and points, so repeated renders do not stack
                    // duplicate mark views.
                    removeAllViews();
                    markPoints.clear();

                    for (final CheckMark mark : marks) {
                        View markView = createMarkView(mark, marks.indexOf(mark));
                        if (markView != null) {
                            markView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                            // Specs of 0 mean UNSPECIFIED on both axes, giving the view's natural
                            // size, which the offset and clamp below need before any layout.
                            markView.measure(0, 0);
                            markView.setRotation(rotation);

                            // 做一次旋转后的view大小位置的自适应旋转偏移
                            PointF offsetPoint = getOffsetPoint();
                            // At 90 degrees the offset is (-1, 0), so the view shifts left by its
                            // own width; at 180 degrees it shifts by its full width and height.
                            markView.setTranslationX(offsetPoint.x * markView.getMeasuredWidth());
                            markView.setTranslationY(offsetPoint.y * markView.getMeasuredHeight());

                            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                            params.gravity = Gravity.LEFT | Gravity.TOP;
                            PointF point = mapPoint(mark.getPosition());
                            // 保证不出屏幕
                            RectF rectF = imageView.getImageBounds();
                            // Only the right and bottom edges are clamped; for example point.x
                            // 950, bounds right 1000 and width 80 give a left margin of 920.
                            params.leftMargin = (int) Math.min(point.x, rectF.right - markView.getMeasuredWidth());
                            params.topMargin = (int) Math.min(point.y, rectF.bottom - markView.getMeasuredHeight());

                            addView(markView, params);
                            // Stores the unclamped point, so debug dots show the mapped position
                            // even where the view was pulled back.
                            markPoints.add(point);
                        }
                    }

                }
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (DebugConfig.isDebug() && StringUtils.isNotEmpty(markPoints)) {
            // 显示所有的标记点
            for (PointF p : markPoints) {
                canvas.drawPoint(p.x, p.y, paint);
            }
        }
    }

    /**
     * 对旋转后的view做偏移修正，使其能呈现正确的位置
     */
    private PointF getOffsetPoint() {
        // Rotating (1, 1) shows which axes flip sign: at 90 degrees it becomes (-1, 1), giving an
        // offset of (-1, 0); at 270 it becomes (1, -1), giving (0, -1); at 0 nothing flips.
        float[] pts = new float[]{1.0F, 1.0F};

        Matrix matrix = new Matrix();
        matrix.setRotate(this.rotation);
        matrix.mapPoints(pts);
        float translateX = 0.0F;
        float translateY = 0.0F;
        if (pts[0] < 0.0F) {
            translateX += 1.0F;
        }
        if (pts[1] < 0.0F) {
            translateY += 1.0F;
        }
        // renderMarks multiplies these negated fractions by the view's measured width and height.
        return new PointF(-translateX, -translateY);
    }

    private PointF mapPoint(Point point) {
        // Slots 0 and 1 hold a (1, 1) reference that only detects flipped axes; slots 2 and 3 hold
        // the mark position, so both go through the same mappings.
        float[] pts = new float[]{1.0F, 1.0F, (float) point.getX(), (float) point.getY()};
        Logger.debug("getMatrixPoint from:(" + pts[0] + "," + pts[1] + ")(" + pts[2] + "," + pts[3] + ")");

        Matrix matrix = new Matrix();
        Logger.debug("rotate to:" + rotation);
        matrix.setRotate(this.rotation);
        matrix.mapPoints(pts);
        Logger.debug("then MatrixPoint to:(" + pts[0] + "," + pts[1] + ")(" + pts[2] + "," + pts[3] + ")");

        float translateX = 0.0F;
        float translateY = 0.0F;
        if (pts[0] < 0.0F) {
            translateX += 1.0F;
        }
        if (pts[1] < 0.0F) {
            translateY += 1.0F;
        }

        Logger.debug("translate to:" + translateX + "," + translateY);
        // Shifting by 1 on each flipped axis brings the rotated position back to non-negative
        // values: at 90 degrees (0.2, 0.3) rotates to (-0.3, 0.2) and becomes (0.7, 0.2).
        matrix.setTranslate(translateX, translateY);
        matrix.mapPoints(pts);

        Logger.debug("then MatrixPoint to:(" + pts[0] + "," + pts[1] + ")(" + pts[2] + "," + pts[3] + ")");

        // Scales by the image view's scaleX and scaleY, then maps the point together with the
        // origin through the shared matrix; x is taken relative to the mapped origin's x, while y
        // is used as mapped.
        pts = new float[]{pts[2] * imageView.scaleX, pts[3] * imageView.scaleY, 0, 0};
        this.matrix.mapPoints(pts);
        PointF points = new PointF(pts[0] - pts[2], pts[1]);
        Logger.debug("finally: (" + point.getX() + "," + point.getY() + "), to:" + points);
        return points;
    }

    private void updateMatrix(float rotation) {
        matrix = imageView.getImageMatrix();

        // 把矩阵的旋转角度设置如此
        matrix.setRotate(rotation);
        Logger.debug("updateMatrix:" + rotation + ", Matrix:" + matrix);
    }

    private View createMarkView(final CheckMark mark, int index) {
        View markView = null;
        // States other than 1 to 5 leave markView null, and renderMarks skips those marks.
        switch (mark.getState()) {
            case 1:
                markView = LayoutInflater.from(context).inflate(R.layout.layout_imageview, null);
                final ImageView markImage = (ImageView) markView.findViewById(R.id.imageview_mark);
                markImage.setImageResource(R.drawable.ic_type_tick_normal);
                if (wrongFeedbackMode) {
                    markImage.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The first tap adds the id and swaps to the complaint icon; a second
                            // tap removes the id and restores the tick.
                            if (wrongFeedbacks.contains(mark.getMarkId())) {
                                wrongFeedbacks.remove(Long.valueOf(mark.getMarkId()));
                                markImage.setImageResource(R.drawable.ic_type_tick_normal);
                            } else {
                                wrongFeedbacks.add(Long.valueOf(mark.getMarkId()));
                                markImage.setImageResource(R.drawable.ic_type_complain);
                            }
                        }
                    });
                }
                break;
            case 2:
                markView = LayoutInflater.from(context).inflate(R.layout.layout_imageview, null);
                final ImageView wrongImage = (ImageView) markView.findViewById(R.id.imageview_mark);
                wrongImage.setImageResource(R.drawable.ic_type_check_mark);
                // In feedback mode a wrong mark only shows a toast; otherwise it opens the
                // wrong-question detail screen.
                if (wrongFeedbackMode) {
                    wrongImage.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ToastUtil.show(R.string.paper_wrong_mark_type_wrong_click);
                        }
                    });
                } else {
                    wrongImage.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, WrongQuestionDetailActivity.class);
                            intent.putExtra("homeworkId", homeworkId);
                            intent.putExtra("paperId", mark.getMarkId());
                            intent.putExtra("paperImgUrl", mark.getImageURL());
                            // isFeedback is an int flag; only the value 1 is passed as true.
                            intent.putExtra("paperIsfeedback", mark.getIsFeedback() == 1);
                            context.startActivity(intent);
                        }
                    });
                }
                break;
            case 3:
                markView = LayoutInflater.from(context).inflate(R.layout.layout_imageview, null);
                final ImageView textImage = (ImageView) markView.findViewById(R.id.imageview_mark);
                // Display only: this state gets no click listener.
                textImage.setImageResource(R.drawable.ic_type_complain);
                break;
            case 4:
                markView = LayoutInflater.from(context).inflate(R.layout.layout_voice_explain_feedback, null);
                if (markView != null) {
                    VoiceButton button = (VoiceButton) markView.findViewById(R.id.voiceBtn);
                    // The voice button plays the mark's audio, with the sequence number and tag
                    // shown beside it.
                    button.setPlayUrl(mark.getAudioURL());
                    TextView indexText = (TextView) markView.findViewById(R.id.indexText);
                    indexText.setText(String.valueOf(mark.getSeqId()));
                    TextView tagText=(TextView)markView.findViewById(R.id.tagText);
                    tagText.setText(mark.getTag());
                }
                break;
            case 5:
                markView = LayoutInflater.from(context).inflate(R.layout.layout_text_explain_feedback, null);
                if (markView != null) {
                    // The whole inflated view is clickable and opens the text detail screen with
                    // the mark's content.
                    markView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, TextExplainDetailActivity.class);
                            intent.putExtra("TextExplainDetail", mark.getContent());
                            context.startActivity(intent);
                        }
                    });
                    TextView indexText = (TextView) markView.findViewById(R.id.indexText);
                    indexText.setText(String.valueOf(mark.getSeqId()));
                    TextView tagText=(TextView)markView.findViewById(R.id.tagText);
                    tagText.setText(mark.getTag());
                }
                break;
        }

        return markView;
    }


}
