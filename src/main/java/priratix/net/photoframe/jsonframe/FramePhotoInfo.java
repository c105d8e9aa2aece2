/*
 * Plain public-field holder for one photo frame record, with key_id starting at zero.
 */
package priratix.net.photoframe.jsonframe;

public class FramePhotoInfo {
	public int key_id=0;
	public String remarkName;
	public String uniqueNum;
	public String online;
	public int isShare;
	public int state;
	public boolean isEnabledToPush;
}
