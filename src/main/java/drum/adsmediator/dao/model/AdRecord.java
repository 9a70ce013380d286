package drum.adsmediator.dao.model;

/**
 * One row of the settings table: an ad source of a type for one country.
 */
public class AdRecord {
    private final String adType;
    private final String adSource;
    private final String clazzName;
    private final String countries;

    public AdRecord(String adType, String adSource, String clazzName, String countries) {
        this.adType = adType;
        this.adSource = adSource;
        this.clazzName = clazzName;
        this.countries = countries;
    }

    public String getAdType() {
        return adType;
    }

    public String getAdSource() {
        return adSource;
    }

    public String getClazzName() {
        return clazzName;
    }

    public String getCountries() {
        return countries;
    }
}
