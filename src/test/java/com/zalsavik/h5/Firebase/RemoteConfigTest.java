/*
 * Checks RemoteConfig against fetched values served from a temp JSON file named by the
 * firebase.remoteconfig system property. Typed getters answer JSON with a source and a value.
 * Fetched values count only after activation, and a cached fetch rereads the file only in
 * developer mode.
 */
package com.zalsavik.h5.Firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalsavik.h5.BridgeTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

public class RemoteConfigTest extends BridgeTest {
    private File server;

    @Before
    public void setUp() throws Exception {
        server = File.createTempFile("remoteconfig", ".json");
        // Activating during setup clears out any fetch left over from an earlier test.
        RemoteConfig.activateFetched();
    }

    @After
    public void tearDown() {
        System.clearProperty("firebase.remoteconfig");
        server.delete();
    }

    private void serve(String json) throws Exception {
        Files.write(server.toPath(), json.getBytes());
        System.setProperty("firebase.remoteconfig", server.getPath());
    }

    @Test
    public void defaultsAndStaticValues() {
        RemoteConfig.setDefault("{\"greeting\":\"hi\",\"n\":5,\"on\":true}");
        assertEquals("{\"source\":1,\"value\":\"hi\"}", RemoteConfig.getString("greeting"));
        assertEquals("{\"source\":1,\"value\":5}", RemoteConfig.getLong("n"));
        // getDouble on the integer 5 gives 5.0, so getters convert between numeric types.
        assertEquals("{\"source\":1,\"value\":5.0}", RemoteConfig.getDouble("n"));
        assertEquals("{\"source\":1,\"value\":true}", RemoteConfig.getBoolean("on"));
        // A missing key gives source 0 and the type's empty value; a default gives source 1, and
        // an activated fetch gives 2.
        assertEquals("{\"source\":0,\"value\":\"\"}", RemoteConfig.getString("nobody"));
        assertEquals("{\"source\":0,\"value\":0}", RemoteConfig.getLong("nobody"));
    }

    @Test
    public void fetchedValuesAnswerOnceActivated() throws Exception {
        serve("{\"motd\":\"hello\"}");
        RemoteConfig.setDefault("{\"motd\":\"hi\"}");
        RemoteConfig.fetch(0);
        assertEquals(List.of("H5.Firebase.RemoteConfig.onFetch(true)"), js());
        // The fetch succeeded, but the default still answers until activateFetched is called.
        assertEquals("{\"source\":1,\"value\":\"hi\"}", RemoteConfig.getString("motd"));
        assertTrue(RemoteConfig.activateFetched());
        assertEquals("{\"source\":2,\"value\":\"hello\"}", RemoteConfig.getString("motd"));
        // Activation returns false when nothing new has been fetched since the last one.
        assertFalse(RemoteConfig.activateFetched());
    }

    @Test
    public void cachedFetchReadsAnewOnlyInDeveloperMode() throws Exception {
        RemoteConfig.setDevelop(true);
        serve("{\"k\":\"1\"}");
        // In developer mode the 3600-second cache age is ignored and the file is read.
        RemoteConfig.fetch(3600);
        RemoteConfig.setDevelop(false);
        serve("{\"k\":\"2\"}");
        // Out of developer mode, this fetch falls within the cache window and does not reread the
        // file, so k stays 1 after activation.
        RemoteConfig.fetch(3600);
        assertTrue(RemoteConfig.activateFetched());
        assertEquals("{\"source\":2,\"value\":\"1\"}", RemoteConfig.getString("k"));
        RemoteConfig.setDevelop(true);
        // Back in developer mode the same cache age rereads the file and sees 2.
        RemoteConfig.fetch(3600);
        assertTrue(RemoteConfig.activateFetched());
        assertEquals("{\"source\":2,\"value\":\"2\"}", RemoteConfig.getString("k"));
    }
}
