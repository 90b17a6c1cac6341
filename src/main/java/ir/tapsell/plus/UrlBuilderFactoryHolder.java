/*
 * Holds one shared CsiUrlBuilder_Factory instance, created when the class first loads.
 */
package ir.tapsell.plus;

import com.google.android.gms.ads.nonagon.util.logging.csi.CsiUrlBuilder_Factory;

public abstract class UrlBuilderFactoryHolder {
    public static final CsiUrlBuilder_Factory FACTORY = new CsiUrlBuilder_Factory();
}
