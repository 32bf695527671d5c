/* Stand-in for the framework's LicenseEditionType: the edition a licence is for. */
package pt.bratevex.dif.dem.objects;

public enum LicenseEditionType {
    STANDARD
}
