// Stand-in for the ad SDK's runtime service that the signal graph's providers hand out; it carries
// nothing here.
package ads.common.runtime;

public final class RuntimeService {
}
