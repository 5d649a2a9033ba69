// Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer), which no registry here serves.
package com.shuyu.gsyvideoplayer.video;

/**
 * Only named as the type of a field that SmartPlayer never fills.
 */
public class StandardGSYVideoPlayer {
}
