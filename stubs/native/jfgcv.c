/* Stand-in for the vendor face-detector library libjfgcv.so: FaceDetectorHelper loads it with
 * System.loadLibrary("jfgcv"), while the detector itself is the Java stand-in
 * com.talririo.jfgcv.FaceDetector, so the library holds nothing.
 * Build: gcc -shared -fPIC -o libjfgcv.so jfgcv.c, then put its folder on java.library.path. */
int jfgcv_stand_in;
