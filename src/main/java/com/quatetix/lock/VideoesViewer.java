/*
 * The video form of PicturesViewer: it reports file type 1 and, after the base class has shown a
 * file, plays that file in the video view.
 */
package com.quatetix.lock;

import android.view.View;
import android.widget.VideoView;

/**
 * The viewer for videos: the shown file plays in the video view.
 */
public class VideoesViewer extends PicturesViewer {
    VideoView vv;

    @Override
    protected int getFileType() {
        return 1;
    }

    @Override
    void onFileShown(int position) {
        super.onFileShown(position);
        // Playback is skipped when the view is not bound or the position is past the folder's last
        // file.
        if (vv != null && position < folder.getFileCount()) {
            vv.setVisibility(View.VISIBLE);
            vv.setVideoPath(viewablePath(position));
            vv.start();
        }
    }
}
