/*
 * Contracts tying the player screen, its presenter and an intent-handling model together; the
 * presenter calls the view, and the model reports back through onUrlReady.
 */
package com.talririo.smartcall.activity.cloud;

import android.content.Context;
import android.content.Intent;

public class VideoPlayerContact {

    public interface PlayerPresent {

        public void init(Intent intent);

        //移到系统DICM目录
        public void moveFileTo();

        public void onDestory();

        public void onResume();

        public void onPause();

        /**
         * Status values follow CloudPlayerPrecent: 0 plays the URL, 1 and -1 show a message and
         * close the screen.
         */
        public void onUrlReady(int status, String url);

       public VideoPlayerContact.PlayerView getPlayerView();
    }

    public interface PlayerView {
        public void initVIew(int type);

        public void setTitle(String str);

        public void palyUrl(String getUrl,boolean autoPlay);

        public void toggleVerticalVideoBar();

        public Context getContext();

        /**
         * getString and finish match Activity methods, so an Activity implementing this gets both
         * without extra code.
         */
        public String getString(int res);

        public void finish();
    }



    public interface PlayerModel {

        void process(Intent intent);
    }
}
