/*
 * Draws download progress as a blue arc over a loading-circle image. onStart calls
 * initLoadingCircle, which binds the image and its container and registers a global-layout
 * listener on the image; drawProgressArc then rebuilds the image from a fresh bitmap for a given
 * percentage. The remaining overrides supply the screen name, layout, log tag and result request
 * code to the base activity.
 */
package com.velbetec.speechtrainer.sp_new_client.ui.unit_menu;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.tracking.event.Event;

import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.sp_new_client.DrawableResourceIds;
import com.velbetec.speechtrainer.sp_new_client.LayoutRes;
import com.velbetec.speechtrainer.sp_new_client.ViewIds;
import com.velbetec.speechtrainer.sp_new_client.ui.SpUiActivityBase;

import java.util.Locale;

public class SpUnitMenuMaterialBUUiActivity extends SpUiActivityBase {

    /**
     * Width of the loading circle, taken once it is laid out.
     */
    int circleWidth;

    // bounds of the progress arc drawn on the loading circle
    int arcLeft;
    /**
     * Together with arcLeft, these bounds form the oval that drawProgressArc strokes; no method in
     * this class assigns them.
     */
    int arcRight;
    int arcTop;
    int arcBottom;

    private FrameLayout downloadProgressContainer;
    ImageView loadingCircleImage;
    int circleHeight;

    private UnitFlowConfig flowConfig = new UnitFlowConfig(SpUiActivityBase.nextRequestCode());

    private void initLoadingCircle()
    {
        loadingCircleImage = (ImageView)this.findViewById(ViewIds.loading_circle_image);
        downloadProgressContainer = (FrameLayout)this.findViewById(ViewIds.download_progress_container);

        loadingCircleImage.getViewTreeObserver()
                .addOnGlobalLayoutListener(new UnitMenuMaterialBuLayoutListener(this));
    }

    void drawProgressArc(ImageView loadingImage, int progress) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = true;
        options.inPurgeable = true;
        options.inInputShareable = true;
        // A Canvas can draw only into a mutable bitmap; decoding the resource afresh on each call
        // means every redraw starts from the clean circle instead of adding to the previous arc.
        options.inMutable = true;

        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), DrawableResourceIds.loading_circle, options);
        Canvas canvas = new Canvas(bitmap);

        Paint paint = new Paint();
        paint.setColor(Color.BLUE);
        paint.setStrokeWidth(50);
        paint.setStyle(Paint.Style.FILL);

        RectF oval = new RectF();
        // This replaces the FILL style set above, so only a 50-pixel-wide outline of the arc is
        // painted.
        paint.setStyle(Paint.Style.STROKE);
        oval.set(arcLeft, arcTop, arcRight, arcBottom);

        // Angles run clockwise from three o'clock, so 270 is the top; the sweep uses integer math,
        // so progress 25 gives 360*25/100 = 90 degrees and progress 100 a full circle.
        canvas.drawArc(oval, 270, 360 * progress / 100, false, paint);

        loadingImage.setImageBitmap(bitmap);
        downloadProgressContainer.invalidate();
    }

    @Override
    protected String getScreenName() {
        String categoryName = getCategory().getDisplayName();
        // One-based position of the unit's owner in its category, so the third unit gives
        // "<category> 3 Level Menu".
        int levelNumber = getCategory().indexOfUnit(getUnit().owner) + 1;
        return String.format(Locale.US, "%s %d Level Menu", categoryName, levelNumber);
    }

    @Override
    protected int getLayoutResId() {
        return LayoutRes.unit_menu_material_layout;
    }

    @Override
    protected String getLogTag() {
        return "SP_ST SpUnitMenuMaterialBUUiActivity";
    }

    @Override
    protected int getResultRequestCode() {
        return flowConfig.stayOnUnitMenuResultCode();
    }

    @Override
    public void onBackClicked(View view) {
        TrainerApplication.getAnalyticsTracker().logLearn(Event.NavigationClickBackLesson, getUnit().owner.name, null);
        super.onBackClicked(view);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs on every start, so the views are re-bound and another layout listener is added each
        // time the screen becomes visible.
        initLoadingCircle();
    }
}
