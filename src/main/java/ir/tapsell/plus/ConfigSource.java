/*
 * Source that hands out configuration as an AsyncResult.
 */
package ir.tapsell.plus;

public interface ConfigSource {
    AsyncResult getConfig();
}
