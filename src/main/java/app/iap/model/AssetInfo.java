/*
 * Plain string holder for one purchasable asset, filled by AssetPurchaser.parseAssetInfo from the
 * server's remoteData object. toString yields only the name, which is null until setName runs.
 */
package app.iap.model;

public class AssetInfo {
	private String guid;
	private String name;
	private String price;
	private String image;
	private String type;

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public void setType(String type) {
		this.type = type;
	}
	
	@Override
	public String toString() {
		return name;
	}
	
}
