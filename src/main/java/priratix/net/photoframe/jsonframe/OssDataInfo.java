/*
 * Plain public-field holder for a bucket name, an endpoint and a request time.
 */
package priratix.net.photoframe.jsonframe;

public class OssDataInfo {
	public long RequestTime=0;
	public String bucketName;
	public String endpoint;
}
