// Stand-in for the "android.frame" library (a small working replacement written for this project).
package android.frame.camera;

import java.util.List;

/**
 * Receives the paths of the pictures the user picked.
 */
public interface CameraCallBack {

	void method(List<String> dataList);
}
