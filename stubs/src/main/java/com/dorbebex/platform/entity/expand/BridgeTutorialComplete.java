/* Stand-in for the HonorSDK platform: the report that the game's tutorial is complete. */
package com.dorbebex.platform.entity.expand;

public class BridgeTutorialComplete {
}
