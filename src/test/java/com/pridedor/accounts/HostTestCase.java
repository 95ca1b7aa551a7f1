/*
 * Base for tests that run the whole program over HTTP. Before the first test of a class, it
 * prepares a private in-memory database and starts the host on it; after the last test, it stops
 * the host. Tests call REST paths as a named user with basic sign-in and get back the status and
 * the body, which can be read as JSON. One host and database serve all tests of a class, so data
 * one test writes stays visible to the others.
 */
package com.pridedor.accounts;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.TestInstance;

import standin.HostLauncher;

/**
 * Starts the program as the launcher does (H2 in memory, the host data of stubs/) once per test class,
 * and calls it over HTTP as a signed-in user.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
public abstract class HostTestCase {

    protected static final String REST = HostLauncher.REST_BASE;
    private static final HttpClient CLIENT = HttpClient.newHttpClient();
    private static final ObjectMapper MAPPER = new ObjectMapper();

    protected HostLauncher host;

    /**
     * PER_CLASS lets this non-static method run once on the instance shared by all tests of the
     * class.
     */
    @BeforeAll
    void startHost() throws Exception {
        // Naming the database after the test class keeps classes apart, and DB_CLOSE_DELAY=-1
        // keeps the in-memory H2 database alive between connections until the JVM ends.
        String jdbcUrl = "jdbc:h2:mem:" + getClass().getSimpleName() + ";DB_CLOSE_DELAY=-1";
        prepareDatabase(jdbcUrl);
        // Port 0 is passed here; each request reads the port in use back from host.port().
        host = HostLauncher.start(0, jdbcUrl, null);
    }

    /** Puts data into the database before the program's first start (e.g. what an older version left); none here. */
    protected void prepareDatabase(String jdbcUrl) throws Exception {
    }

    @AfterAll
    void stopHost() throws Exception {
        host.stop();
    }

    protected Answer get(String user, String path) throws Exception {
        return call(user, "GET", path, null);
    }

    protected Answer post(String user, String path, String json) throws Exception {
        return call(user, "POST", path, json);
    }

    protected Answer put(String user, String path, String json) throws Exception {
        return call(user, "PUT", path, json);
    }

    protected Answer delete(String user, String path) throws Exception {
        return call(user, "DELETE", path, null);
    }

    protected Answer call(String user, String method, String path, String json) throws Exception {
        // A JSON content type is sent only when there is a body.
        HttpResponse<String> response = send(user, method, path, json, json == null ? null : "application/json");
        return new Answer(response.statusCode(), response.body());
    }

    /** user is also the password in the host data; null calls without sign-in. */
    protected HttpResponse<String> send(String user, String method, String path, String body, String type) throws Exception {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + host.port() + path))
                .method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body));
        if (type != null) {
            request.header("Content-Type", type);
        }
        if (user != null) {
            // For "admin" the header becomes "Basic YWRtaW46YWRtaW4=", the Base64 of
            // "admin:admin".
            String pair = user + ":" + user;
            request.header("Authorization", "Basic " + Base64.getEncoder().encodeToString(pair.getBytes(StandardCharsets.UTF_8)));
        }
        // The body is read as a string whatever the status, so error answers can be asserted on
        // too.
        return CLIENT.send(request.build(), HttpResponse.BodyHandlers.ofString());
    }

    protected static final class Answer {
        public final int status;
        public final String body;

        Answer(int status, String body) {
            this.status = status;
            this.body = body;
        }

        public JsonNode json() throws Exception {
            return MAPPER.readTree(body);
        }

        @Override
        public String toString() {
            return status + " " + body;
        }
    }
}
