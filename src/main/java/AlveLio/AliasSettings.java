package AlveLio;

/**
 * Options of SqlWriter: the MessageFormat pattern named parameters are written with ({0} is the
 * name).
 */
public class AliasSettings {
    /**
     * BindContext takes a copy of this instance, so changing a connection's format leaves DEFAULT
     * unchanged.
     */
    public static final AliasSettings DEFAULT = new AliasSettings();

    private String aliasFormat = "@{0}";

    public String getAliasFormat() {
        return aliasFormat;
    }

    public void setAliasFormat(String aliasFormat) {
        this.aliasFormat = aliasFormat;
    }

    public AliasSettings copy() {
        AliasSettings copy = new AliasSettings();
        copy.aliasFormat = aliasFormat;
        return copy;
    }
}
