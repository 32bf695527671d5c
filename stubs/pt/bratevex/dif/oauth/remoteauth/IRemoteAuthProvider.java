/* Stand-in for the framework's IRemoteAuthProvider: a feature that logs users in through a remote service. */
package pt.bratevex.dif.oauth.remoteauth;

public interface IRemoteAuthProvider {
}
