package optional.rn;

/** Hands the scene data of the gumiho rules to BridgeHost. */
public class SceneBridgeModule {
    public String[] getVersionRange(String inGameId, String url) {
        return RnConfigManager.findVersionRange(inGameId, url);
    }
}
