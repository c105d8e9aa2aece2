/*
 * Public-field record of one sent photo, filled and stored by SaveSendListToDB.
 */
package priratix.net.photoframe.jsonframe;

public class SendDataInfo {
	public int key_id;
	public String UserID;
	public int SendPhotoType;
	public String PhotoFrameName;
	public int SendPhotoID;
	public String time;
}
