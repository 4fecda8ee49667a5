// Stand-in for the SmartImageView library (com.loopj.android.image), which no registry serves: only the completion callback callers use.
package com.loopj.android.image;

public class SmartImageTask {

    public interface OnCompleteListener {
        void onComplete();
    }
}
