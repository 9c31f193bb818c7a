/*
 * Collects pending Lottie settings for one LottieAnimationView and pushes them to it in a single
 * apply call. Each setter only records a value. apply copies every recorded value onto the view
 * and then clears it, so a second apply with no new setter calls changes nothing. The view is held
 * weakly, so the config never keeps it alive, and apply returns early once it has been collected.
 */
package optional.rn;

import android.widget.ImageView;

import com.airbnb.lottie.LottieAnimationView;

import java.lang.ref.WeakReference;

public class LottieConfig {
    private final WeakReference<LottieAnimationView> animationRef;
    private String animationJson;
    private Float progress;
    private Boolean repeatInfinite;
    private Float speed;
    private ImageView.ScaleType scaleType;
    private String imageAssetsFolder;
    private Boolean mergePaths;

    /**
     * Marks a pending setAnimation call, so the stored filename, even null, is passed to the view
     * exactly once.
     */
    private boolean needsAnimationUpdate;
    private String animationFileName;

    public LottieConfig(LottieAnimationView animationView) {
        this.animationRef = new WeakReference<>(animationView);
    }

    public void setAnimationFile(String filename) {
        this.animationFileName = filename;
        this.needsAnimationUpdate = true;
    }

    public void setAnimationJson(String json) {
        this.animationJson = json;
    }

    public void setProgress(Float progress) {
        this.progress = progress;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public void setRepeatInfinite(boolean repeat) {
        this.repeatInfinite = repeat;
    }

    public void setScaleType(ImageView.ScaleType scaleType) {
        this.scaleType = scaleType;
    }

    public void setImageAssetsFolder(String imageFolder) {
        this.imageAssetsFolder = imageFolder;
    }

    public void setMergePaths(boolean mergePaths) {
        this.mergePaths = mergePaths;
    }

    public void apply() {
        LottieAnimationView animationView = animationRef.get();
        if (animationView == null) {
            return;
        }

        if (animationJson != null) {
            // The decimal hashCode of the JSON serves as its cache key, so identical JSON strings
            // map to the same key.
            animationView.setAnimationFromJson(animationJson, Integer.toString(animationJson.hashCode()));
            this.animationJson = null;
        }

        // This runs after the JSON branch, so if a JSON string and a file were both set before one
        // apply, the file is the animation left on the view.
        if (needsAnimationUpdate) {
            animationView.setAnimation(animationFileName);
            needsAnimationUpdate = false;
        }

        if (progress != null) {
            animationView.setProgress(progress);
            this.progress = null;
        }
        if (repeatInfinite != null) {
            // A repeat count of -1 loops forever; 0 plays the animation once.
            animationView.setRepeatCount(repeatInfinite ? -1 : 0);
            this.repeatInfinite = null;
        }
        if (speed != null) {
            animationView.setSpeed(speed);
            this.speed = null;
        }
        if (scaleType != null) {
            animationView.setScaleType(scaleType);
            this.scaleType = null;
        }
        if (imageAssetsFolder != null) {
            animationView.setImageAssetsFolder(imageAssetsFolder);
            this.imageAssetsFolder = null;
        }
        if (mergePaths != null) {
            animationView.enableMergePathsForKitKatAndAbove(mergePaths);
            this.mergePaths = null;
        }
    }
}
