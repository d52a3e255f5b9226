// Stand-in host for the Elastic tests: the real Elasticsearch 6.8 node from Maven Central, run in-process
// on 127.0.0.1:9200 (the ElasticStorageConfig defaults) with its files in a temporary folder that is removed
// when the node stops. The build starts it before the tests and stops it when the build ends.
// With the argument "wait" it only waits until a node answers there.

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.elasticsearch.common.logging.LogConfigurator;
import org.elasticsearch.common.settings.Settings;
import org.elasticsearch.core.internal.io.IOUtils;
import org.elasticsearch.index.reindex.ReindexPlugin;
import org.elasticsearch.node.InternalSettingsPreparer;
import org.elasticsearch.node.Node;
import org.elasticsearch.transport.Netty4Plugin;

public class ElasticsearchNode extends Node {

    private static final int PORT = 9200;
    private static final long WAIT_MS = 180_000;

    private ElasticsearchNode(Settings settings) {
        super(InternalSettingsPreparer.prepareEnvironment(settings, null), Arrays.asList(Netty4Plugin.class, ReindexPlugin.class), true);
    }

    @Override
    protected void registerDerivedNodeNameWithLogger(String nodeName) {
        // node.name is given in the settings
    }

    public static void main(String[] args) throws Exception {
        if (args.length > 0 && args[0].equals("wait")) {
            waitForNode();
            return;
        }
        Path home = Files.createTempDirectory("elasticsearch");
        Settings settings = Settings.builder()
                .put("cluster.name", "soulstone-test")
                .put("node.name", "soulstone-test-node")
                .put("path.home", home.toString())
                .put("path.data", home.resolve("data").toString())
                .put("path.logs", home.resolve("logs").toString())
                .put("network.host", "127.0.0.1")
                .put("http.port", PORT)
                .put("discovery.type", "single-node")
                .build();
        LogConfigurator.configureWithoutConfig(settings);
        Node node = new ElasticsearchNode(settings).start();
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            IOUtils.closeWhileHandlingException(node);
            try {
                IOUtils.rm(home);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }));
        // the node's own threads are daemons, so this thread keeps the process alive until it is stopped
        Thread.currentThread().join();
    }

    private static void waitForNode() throws Exception {
        long end = System.currentTimeMillis() + WAIT_MS;
        Exception last = null;
        while (System.currentTimeMillis() < end) {
            try {
                URL health = new URL("http://127.0.0.1:" + PORT + "/_cluster/health?wait_for_status=yellow&timeout=10s");
                if (((HttpURLConnection) health.openConnection()).getResponseCode() == 200) {
                    return;
                }
            } catch (Exception e) {
                last = e;
            }
            Thread.sleep(500);
        }
        throw new IllegalStateException("No Elasticsearch node answered on port " + PORT, last);
    }
}
