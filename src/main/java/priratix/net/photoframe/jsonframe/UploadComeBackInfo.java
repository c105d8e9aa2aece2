/*
 * JSON body that ComeBackUpdateLoadFinish serializes to tell the server which uploaded file URLs
 * belong to which entries.
 */
package priratix.net.photoframe.jsonframe;

import java.util.List;

public class UploadComeBackInfo {
	public String uniqueId;
	public String loginToken;
	public List<String> uniqueNums;
	public List<String> urls;
	public List<String> descriptions;
	public String pushId;
}
