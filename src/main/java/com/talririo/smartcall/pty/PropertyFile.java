/*
 * Holds one device attribute table parsed from JSON and indexes its entries by OS number, PID and
 * CID prefix. Loading runs on pool threads. The constructor reads the saved copy from the files
 * dir, or the bundled asset if none exists. loadProps parses new content and accepts it only if
 * its version is newer, then rebuilds the caches and optionally writes the content to disk. Gson
 * fills a temporary instance's pList, serialMap and version. The transient cache fields are
 * skipped by Gson and live only on the instance being loaded.
 */
package com.talririo.smartcall.pty;

import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.talririo.smartcall.bind.UpdateDogState;
import com.talririo.smartcall.utils.ContextUtils;
import com.talririo.smartcall.utils.FileUtils;
import com.talririo.smartcall.utils.StringUtils;
import com.talririo.smartcall.utils.ThreadPoolUtils;
import com.google.gson.Gson;
import com.lordario.SLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PropertyFile {
  private final static String TAG  = "PropertyFile";
  /**
   * Zero counts as no OS or PID, so an entry whose value parses to 0 is not cached under that key.
   */
  private static final int    INVALID_PID_OS   = 0;
  private       List<Map<String, String>> pList            = new ArrayList<>();
  private       Map<String, List<Integer>> serialMap        = new HashMap<>();
  private       String                     version          = "";
  private transient String                     mFilename        = null;
  private transient String                     mPropsContent    = null;
  /**
   * Each cache maps a key to the first entry that declared it. Later entries with the same key go
   * to the matching conflict list instead.
   */
  private transient SparseArray<Map<String, String>> mOsCaches        = new SparseArray<>();
  private transient SparseArray<Map<String, String>> mPidCaches       = new SparseArray<>();
  private transient HashMap<String, Map<String, String>> mCidPrefixCaches = new HashMap<>();
  private transient ArrayList<Integer>               mConflictOS      = new ArrayList<>();
  private transient ArrayList<Integer>               mConflictPID     = new ArrayList<>();
  private transient ArrayList<String>                mConflictCidPrefix= new ArrayList<>();
  /**
   * False while loadPropsAsync runs and true once it ends, whether the load was accepted or not.
   */
  private transient boolean                          mInitFinished    = false;

  public PropertyFile() {
  }

  public PropertyFile(String filename) {
    mFilename = filename;
    // Both reading and parsing happen off the calling thread. Lookups made right after
    // construction may find empty caches and return null until mInitFinished becomes true.
    ThreadPoolUtils.execute(() -> loadProps(readPropsContent(), false));
  }

  private String readPropsContent() {
    String readFile = "";
    File file = ContextUtils.getContext().getFilesDir();
    File filename = new File(file.getAbsolutePath(), mFilename);
    //如果文件存储有用文件存储的，否则用assets的
    if (filename.exists()) {
      readFile = FileUtils.readFile(filename.getAbsolutePath(), "UTF-8");
    } else {
      readFile = FileUtils.readAsset(ContextUtils.getContext().getAssets(), mFilename);
    }
    return readFile;
  }

  public void writePropsContent(String content) {
    File dir = ContextUtils.getContext().getFilesDir();
    File file = new File(dir.getAbsolutePath(), mFilename);
    FileUtils.writeFile(file.getAbsolutePath(), content);
  }

  public void setSerialMap(Map<String, List<Integer>> serialMap) {
    this.serialMap = serialMap;
  }

  public Map<String, List<Integer>> getSerialMap() {
    return serialMap;
  }

  public void setVersion(String version) {
    this.version = version;
  }

  public void setpList(List<Map<String, String>> pList) {
    this.pList = pList;
  }

  public String getVersion() {
    return version;
  }

  public List<Map<String, String>> getpList() {
    return pList;
  }

  public boolean isInitFinished() {
    return mInitFinished;
  }

  public String getPropsContent() {
    return mPropsContent;
  }

  public Map<String, String> getDeviceByOS(int pid) {
    Map<String, String> dev = null;
    // The key may be remapped before the OS cache is tried. On a miss, the PID cache is tried with
    // the same possibly remapped value.
    pid = mapDeviceOSCompat(pid);
    if(mConflictOS.contains(pid)){
      //和pid冲突
    }
    dev = mOsCaches.get(pid);
    if (dev == null) {//找不到再找pid
      if(mConflictPID.contains(pid)){
        //和os冲突
      }
      dev = mPidCaches.get(pid);
    }
    return dev;
  }

  private int mapDeviceOSCompat(int pid) {
    //先试试os，看看能不能读到
    Map<String,String> dev = mOsCaches.get(pid);
    //再找找pid
    if(dev == null){dev = mPidCaches.get(pid);}
    //如果都没有找到，而且是0x54，就改个os找找
    if(dev == null && pid == 0x54){
      // Applies only when neither cache holds 0x54. Any other value is returned unchanged.
      pid = 0x52;
    }
    return pid;
  }

  public Map<String, String> getDeviceByCidPrefix(String cidPrefix) {
    if(mConflictCidPrefix.contains(cidPrefix)){
      SLog.e("getDeviceByCidPrefix,conflict cidPrefix:"+cidPrefix+",strategy is pick first,may be wrong result!");
    }
    // The lookup key is the argument cut by StringUtils.parseCidPrefix to length 4. The conflict
    // check above uses the full argument as given.
    return mCidPrefixCaches.get(StringUtils.parseCidPrefix(cidPrefix,4));
  }

  PropertyFile loadProps(final String content, final boolean needSave) {
    // Returns at once. The parse runs later, so the returned object does not yet reflect content.
    ThreadPoolUtils.execute(() -> loadPropsAsync(content,needSave));
    return this;
  }

  /**
   * synchronized keeps two loads, such as the constructor's and a later reload, from rebuilding
   * the caches at the same time.
   */
  private synchronized void loadPropsAsync(String content, boolean needSave) {
    mInitFinished = false;
    PropertyFile file = null;
    try {
      // Parses into a separate instance, so a bad document leaves the current caches and version
      // untouched.
      file = new Gson().fromJson(content, PropertyFile.class);
    } catch (Exception e) {
      e.printStackTrace();
      SLog.e("load propertyFile error:" + e.getMessage());
    }
    if (file == null || (file.pList == null || file.pList.size() == 0)) {
      SLog.i("loadProps failed:create PropertyFile failed");
      mInitFinished = true;
      return;
    }
    //当前没有版本号或新版本高于当前版本才加载
    Log.e(TAG, "loadPropsAsync: "+this.mFilename+",old version:"+version+",new version:"+file.version);
    // An empty current version accepts any new one. Otherwise UpdateDogState.versionCompare must
    // rank the new version higher, so loading the same version twice is skipped.
    boolean versionOk = TextUtils.isEmpty(version) || UpdateDogState.versionCompare(file.version,version) > 0;
    if(!versionOk){
      //新版本不高于老版本，抛弃
      SLog.i("loadProps failed:version compare no pass,"+"new version is:"+file.version+",old version is:"+version+",new version is less or equals old version,skipped!!");
      mInitFinished = true;
      return;
    }
    // Caches are cleared only after the content passed validation, so a rejected load keeps the
    // old data.
    mOsCaches.clear();
    mPidCaches.clear();
    mCidPrefixCaches.clear();
    mConflictCidPrefix.clear();
    mConflictOS.clear();
    mConflictPID.clear();
    //循环把pList的值放到mCaches中，缓存
    ArrayList<String> prefix = new ArrayList<>();
    for (Map<String, String> props : file.pList) {
      prefix.clear();
      String os = props.get(DevKey.OS);
      String pid = props.get(DevKey.PID);
      //对支持cid做缓存
      String cidPrefix = props.get(DevKey.CIDPREFIX);
      // An entry without CIDPREFIX is cached by os and pid only.
      if(!TextUtils.isEmpty(cidPrefix)){
        // A value like "AB/CD" yields two prefixes, each mapped to this same entry.
        if(cidPrefix.contains("/")){
          //碰到了cidPrefix数组，按"/"拆分
          String[] arr = cidPrefix.split("/");
          prefix.addAll(Arrays.asList(arr));
        }else{
          prefix.add(cidPrefix);
        }
      }
      int mosKey = StringUtils.parseIntNoThrow(os);
      int midKey = StringUtils.parseIntNoThrow(pid);
      // Conflicts are checked before this entry is added. The first entry with a given key wins,
      // and each later one is only recorded as a conflict.
      boolean osKeyConflict = mOsCaches.indexOfKey(mosKey) >= 0;
      boolean pidKeyConflict = mPidCaches.indexOfKey(midKey) >= 0;
      //设备os和设备pid都要存入缓存
      if(!TextUtils.isEmpty(os) && mosKey != INVALID_PID_OS && !osKeyConflict)
        mOsCaches.put(mosKey, props);
      if(osKeyConflict){mConflictOS.add(mosKey);}
      if(pidKeyConflict){mConflictPID.add(midKey);}
      if(!TextUtils.isEmpty(pid) && midKey != INVALID_PID_OS && !pidKeyConflict)
        mPidCaches.put(midKey, props);
      for (String item : prefix) {
        boolean prefixConflict = mCidPrefixCaches.containsKey(item);
        if(prefixConflict){mConflictCidPrefix.add(item);}
        if(!TextUtils.isEmpty(item) && !prefixConflict)
          mCidPrefixCaches.put(item, props);
      }
    }
    // file.pList is non-null here because of the check above. serialMap and version keep their old
    // values when the new document omits them.
    pList = file.pList != null ? file.pList : pList;
    serialMap = file.serialMap != null ? file.serialMap : serialMap;
    version = TextUtils.isEmpty(file.version) ? version : file.version;
    // Kept even when needSave is false, so getPropsContent returns the last accepted content.
    mPropsContent = content;
    mInitFinished = true;
    if (needSave) {
      // Writes to the files dir, which readPropsContent prefers over the asset the next time a
      // PropertyFile is built.
      writePropsContent(content);
    }
    Log.e(TAG, "loadPropsAsync finished");
  }
}
