// Stand-in for the "android.frame" library (a small working replacement written for this project).
package android.frame.camera;

import java.util.List;

/**
 * 选图回调
 */
public interface CameraCallBack {

	void method(List<String> dataList);
}
