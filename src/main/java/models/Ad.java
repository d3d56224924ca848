package models;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * One ad, read from one object of the ad service's JSON array.
 */
public class Ad implements Parcelable {
    private String id;
    private String platform;
    private String packageName;
    private String countryCode;
    private String type;
    private String title;
    private String description;
    private String imageName;
    private String displayType;

    public Ad(JSONObject json) {
        id = json.optString("id");
        platform = json.optString("platform");
        packageName = json.optString("package_name");
        countryCode = json.optString("country_code");
        type = json.optString("type");
        title = json.optString("title");
        description = json.optString("description");
        imageName = json.optString("image_name");
    }

    private Ad(Parcel in) {
        id = in.readString();
        platform = in.readString();
        packageName = in.readString();
        countryCode = in.readString();
        type = in.readString();
        title = in.readString();
        description = in.readString();
        imageName = in.readString();
        displayType = in.readString();
    }

    public static final Creator<Ad> CREATOR = new Creator<Ad>() {
        @Override
        public Ad createFromParcel(Parcel in) {
            return new Ad(in);
        }

        @Override
        public Ad[] newArray(int size) {
            return new Ad[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(platform);
        dest.writeString(packageName);
        dest.writeString(countryCode);
        dest.writeString(type);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(imageName);
        dest.writeString(displayType);
    }

    public String getId() {
        return id;
    }

    public String getPlatform() {
        return platform;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getImageName() {
        return imageName;
    }

    public void setDisplayType(String displayType) {
        this.displayType = displayType;
    }
}
