/*
 * Exercises account import and export through each entry point: template and export downloads from
 * both the REST resource and the servlet, JSON rows posted for validation or import, an XML
 * document read from a file URL, and the import page's form and multipart CSV upload. The helpers
 * at the end build the requests: row opens a JSON object that callers close, xml writes a
 * temporary file and gives its URI, and page and upload post to the page commands. The tests share
 * one host, so those that check accounts import their own under their own key prefix first.
 */
package com.pridedor.accounts.importer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URLEncoder;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.stream.Collectors;

import org.codehaus.jackson.JsonNode;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.pridedor.accounts.HostTestCase;

class ImportExportTest extends HostTestCase {

    /**
     * Twelve semicolon-separated columns after a leading #; exports append a Status column.
     */
    private static final String HEADER = "#Account Key;Account Name;Customer Key;Customer Name;Contact;Category Key;"
            + "Category Name;Lead Username;Lead Name;Project Keys;Global;Monthly Budget";
    /**
     * Page commands are posted to this prefix followed by the command name and .jspa.
     */
    private static final String PAGE = "/secure/TempoImportView!";

    /**
     * JUnit creates this directory and removes it afterwards; xml writes the documents to import
     * there.
     */
    @TempDir
    Path dir;

    @Test
    void downloadsTheTemplateFromRestAndServlet() throws Exception {
        for (String path : new String[] {REST + "/import/template", "/plugins/servlet/tempo-accounts/template"}) {
            // Both paths must give the same download: the header line and one sample row, each
            // ending in a newline.
            HttpResponse<String> answer = send("admin", "GET", path, null, null);
            assertEquals(200, answer.statusCode());
            assertEquals("attachment; filename=\"TempoAccountsTemplate.csv\"",
                    answer.headers().firstValue("Content-Disposition").get());
            assertEquals(HEADER + "\n313428;Cloudbay: Development;300;Cloudbay;John Brown;10023;Development;erica;"
                    + "Erica Jefferson;DEMO,CLOUD;false;45000\n", answer.body());
        }
    }

    @Test
    void exportsTheOpenAccountsFromRestAndServlet() throws Exception {
        // EX1 is imported first so the export is sure to list it; its lead's display name is not
        // given and comes out as Lee Lead.
        importRows(false, row("EX1", "Export one", "lead") + ",\"Project Keys\":\"SUP\",\"Customer Key\":\"EC\","
                + "\"Customer Name\":\"Export customer\",\"Monthly Budget\":\"12\"}");
        // The file name carries today's date as day-month-year.
        String file = "Tempo_Accounts_" + new SimpleDateFormat("dd-MM-yyyy").format(new Date()) + ".csv";
        for (String path : new String[] {REST + "/export", "/plugins/servlet/tempo-accounts/export"}) {
            HttpResponse<String> answer = send("admin", "GET", path, null, null);
            assertEquals(200, answer.statusCode());
            assertEquals("attachment; filename=\"" + file + "\"", answer.headers().firstValue("Content-Disposition").get());
            // Every exported field is quoted, blank ones as two quotes, and the Exported-Accounts
            // header must equal the number of lines after the header.
            String[] lines = answer.body().split("\n");
            assertEquals(HEADER + ";Status", lines[0]);
            assertEquals(lines.length - 1, Integer.parseInt(answer.headers().firstValue("Exported-Accounts").get()));
            assertEquals("\"EX1\";\"Export one\";\"EC\";\"Export customer\";\"\";\"\";\"\";\"lead\";\"Lee Lead\";"
                    + "\"SUP\";\"false\";\"12\";\"OPEN\"", lineOf(answer.body(), "EX1"));
        }
    }

    @Test
    void validatesRowsWithoutWritingAnything() throws Exception {
        // VA2's username names no user but its Lead Name does, so both rows pass; validation
        // answers the parsed accounts yet creates none, as the 404 for VA1 shows.
        JsonNode result = post("admin", REST + "/import/validate-import",
                "[" + row("VA1", "Valid", "lead") + "}," + row("VA2", "By display name", "ghost") + ",\"Lead Name\":\"Lee Lead\"}]").json();
        assertFalse(result.get("hasErrors").getBooleanValue());
        assertEquals(2, result.get("accounts").size());
        assertEquals(404, get("admin", REST + "/account/key/VA1").status);
    }

    @Test
    void importsRowsAndArchivesTheRestOnlyWhenAsked() throws Exception {
        // First pass without archiving: each of the three rows is answered and RI2 gets a budget
        // of 5.
        Answer first = importRows(false, row("RI1", "One", "lead") + "}," + row("RI2", "Two", "admin") + ",\"Monthly Budget\":\"5\"},"
                + row("RI3", "Three", "lead") + "}");
        assertEquals(200, first.status, first.body);
        assertEquals(3, first.json().size());
        assertEquals("OPEN", status("RI3"));

        // Second pass with archiving on: RI3 is missing from the batch, RI2 gives no budget at
        // all, and RI4's Project Keys link it to DEV.
        Answer second = importRows(true, row("RI1", "One", "lead") + "}," + row("RI2", "Two changed", "admin") + "},"
                + row("RI4", "Four", "lead") + ",\"Project Keys\":\"DEV\"}");
        assertEquals(200, second.status, second.body);
        assertEquals("Two changed", account("RI2").get("name").getTextValue());
        assertEquals(5, account("RI2").get("monthlybudget").getIntValue(), "a blank budget keeps the old one");
        assertEquals("ARCHIVED", status("RI3"));
        assertEquals("DEV", get("admin", REST + "/account/" + account("RI4").get("id").getIntValue() + "/link").json()
                .get(0).get("key").getTextValue());

        importRows(false, row("RI3", "Three", "lead") + "}");
        assertEquals("OPEN", status("RI3"), "an imported archived account opens again");

        // A blank name is refused with 400 and the message under the name field, and a viewer may
        // not import.
        Answer refused = importRows(false, row("RI5", "", "lead") + "}");
        assertEquals(400, refused.status);
        assertEquals("The account name is blank.", refused.json().get("errors").get("name").getTextValue());
        assertEquals(403, post("viewer", REST + "/import", "[" + row("RI6", "Six", "lead") + "}]").status);
    }

    @Test
    void importsALeadGivenByItsDisplayNameAsThatUser() throws Exception {
        // DN1 has no username and is matched by the display name Ada Admin; DN2's username is no
        // user, so its display name Lee Lead decides, giving admin and lead.
        Answer answer = importRows(false, "{\"Account Key\":\"DN1\",\"Account Name\":\"One\",\"Lead Name\":\"Ada Admin\"},"
                + row("DN2", "Two", "nobody") + ",\"Lead Name\":\"Lee Lead\"}");
        assertEquals(200, answer.status, answer.body);
        assertEquals("admin|lead", account("DN1").get("lead").get("key").getTextValue() + "|" + account("DN2").get("lead").get("key").getTextValue());
    }

    @Test
    void importsTheAccountsOfAnXmlDocumentAtAUrl() throws Exception {
        // The XML names differ from the CSV columns: accountId is the key, employeeId the lead
        // username, jiraProjectKey the linked project and isGlobal the global flag.
        String url = xml("<accounts><account><accountId>XM1</accountId><accountName>Xml one</accountName>"
                + "<customerId>XC</customerId><customerName>Xml customer</customerName><employeeId>lead</employeeId>"
                + "<jiraProjectKey>SUP</jiraProjectKey><monthlyBudget>9</monthlyBudget></account>"
                + "<account><accountId>XM2</accountId><accountName>Xml two</accountName><employeeId>admin</employeeId>"
                + "<isGlobal>true</isGlobal></account></accounts>");
        Answer answer = post("admin", REST + "/import/service", "{\"importURL\":\"" + url + "\"}");
        assertEquals(200, answer.status, answer.body);
        // The service answers a summary that starts with the imported, updated and created counts.
        assertTrue(answer.body.startsWith("2 accounts imported (0 updated, 2 created,"), answer.body);
        assertEquals("XC", account("XM1").get("customer").get("key").getTextValue());
        assertTrue(account("XM2").get("global").getBooleanValue());

        // The same URL run from the page updates both accounts rather than creating them, and the
        // page shows the URL it stored.
        String page = page("admin", "ServiceImport", "importURL=" + URLEncoder.encode(url, StandardCharsets.UTF_8)).body();
        assertTrue(page.contains("2 accounts imported (2 updated, 0 created,"), page);
        assertTrue(page.contains("Stored import URL: " + url), page);
    }

    @Test
    void answersTheServiceErrors() throws Exception {
        // A URL of only whitespace counts as blank; REST puts the message under importURL and the
        // page prints it as importURL: message.
        Answer blank = post("admin", REST + "/import/service", "{\"importURL\":\" \"}");
        assertEquals(400, blank.status);
        assertEquals("The import URL is blank.", blank.json().get("errors").get("importURL").getTextValue());
        assertTrue(page("admin", "ServiceImport", "importURL=").body().contains("importURL: The import URL is blank."));

        // A document with a DOCTYPE declaration fails as a whole with only the general message.
        String doctype = xml("<!DOCTYPE accounts [<!ENTITY e \"x\">]><accounts/>");
        Answer failed = post("admin", REST + "/import/service", "{\"importURL\":\"" + doctype + "\"}");
        assertEquals(400, failed.status, failed.body);
        assertEquals("The accounts could not be imported.", failed.json().get("errorMessages").get(0).getTextValue());

        // A row error is keyed by column, account key and name, the missing name printed as null,
        // and the row is not created.
        String invalid = xml("<accounts><account><accountId>XE1</accountId><employeeId>lead</employeeId></account></accounts>");
        Answer errors = post("admin", REST + "/import/service", "{\"importURL\":\"" + invalid + "\"}");
        assertEquals("The account name is blank.", errors.json().get("errors").get("(Account Name) XE1 null").getTextValue());
        assertEquals(404, get("admin", REST + "/account/key/XE1").status);
    }

    @Test
    void importsAnEditedExportWithThePage() throws Exception {
        // After three imports the servlet export is edited: the PG3 line is dropped, PG2 renamed
        // and a PG4 line without a Status column appended.
        importRows(false, row("PG1", "Page one", "lead") + "}," + row("PG2", "Page two", "lead") + "},"
                + row("PG3", "Page three", "admin") + "}");
        String export = get("admin", "/plugins/servlet/tempo-accounts/export").body;
        String edited = export.lines().filter(line -> !line.startsWith("\"PG3\""))
                .map(line -> line.replace("\"Page two\"", "\"Page two changed\"")).collect(Collectors.joining("\n"))
                + "\n\"PG4\";\"Page four\";\"PC\";\"Page customer\";\"\";\"PK\";\"Page category\";\"lead\";\"\";\"DEV\";\"false\";\"40\"\n";

        // An upload archives open accounts missing from the file, so only PG3 is archived while
        // the other exported accounts stay open.
        String page = upload("admin", edited).body();
        assertTrue(page.contains("1 created, 1 archived"), page);
        assertEquals("OPEN", status("PG1"));
        assertEquals("Page two changed", account("PG2").get("name").getTextValue());
        assertEquals("ARCHIVED", status("PG3"));
        assertEquals("PK", account("PG4").get("category").get("key").getTextValue());

        // A byte order mark before the first row is not read into the key, so PG5 is created; the
        // rest repeats the earlier upload, so PG5 is the only new account.
        String bom = upload("admin", "\uFEFFPG5;Page five;;;;;;lead;;;;\n" + edited).body();
        assertTrue(bom.contains("1 created"), bom);
        assertEquals("OPEN", status("PG5"));

        assertFalse(page("admin", "TemplateImport", null).body().contains("<li>"), "no multipart request shows the form");
        // A multipart request without an uploadFile part is answered with a request to choose a
        // file.
        assertTrue(send("admin", "POST", PAGE + "TemplateImport.jspa", "--b\r\nContent-Disposition: form-data; name=\"x\"\r\n\r\ny\r\n--b--\r\n",
                "multipart/form-data; boundary=b").body().contains("uploadFile: Choose a file to import."));
    }

    @Test
    void importsNothingFromAFileWithErrors() throws Exception {
        importRows(false, row("BF1", "Before", "lead") + "}");
        // The rows carry a duplicate key, an unknown project, a project on a global account and a
        // budget that is not a number.
        String page = upload("admin", HEADER + "\n\"BF1\";\"Changed\";;;;;;\"lead\";;;\"false\";\n"
                + "\"BF1\";\"Again\";;;;;;\"lead\";;;\"false\";\n"
                + "\"BF2\";\"Unknown project\";;;;;;\"lead\";;\"DEV,NOPE\";\"false\";\n"
                + "\"BF3\";\"Global\";;;;;;\"lead\";;\"DEV\";\"true\";\n"
                + "\"BF4\";\"Budget\";;;;;;\"lead\";;;\"false\";\"lots\"\n").body();
        // The duplicate is reported on its second row; the other errors are prefixed by their
        // column.
        assertTrue(page.contains("<li>BF1 Again: The account key appears more than once.</li>"), page);
        assertTrue(page.contains("<li>(Project Keys) BF2 Unknown project: The project key NOPE is not valid.</li>"), page);
        assertTrue(page.contains("<li>(Project Keys) BF3 Global: The account is unknown or global, so it cannot be linked"), page);
        assertTrue(page.contains("<li>(Monthly Budget) BF4 Budget: The monthly budget must be a whole number"), page);
        // With any error nothing is written and no success message shows: BF1 keeps its old name
        // although its first row was valid, and BF2 is not created.
        assertFalse(page.contains("class=\"message\""), page);
        assertEquals("Before", account("BF1").get("name").getTextValue());
        assertEquals(404, get("admin", REST + "/account/key/BF2").status);
    }

    @Test
    void checksTheFieldsOfEachRow() throws Exception {
        // One error object per failing row in batch order; an empty key or name shows as null in
        // the label, and the disallowed characters of F 1!, a space and !, follow the colon.
        JsonNode errors = post("admin", REST + "/import/validate-import", "[" + row("", "No key", "lead") + "},"
                + row("F 1!", "Bad key", "lead") + "}," + row("F2", " ", "lead") + "}," + row("F3", "No lead", "") + "},"
                + row("F4", "Ghost", "ghost") + ",\"Lead Name\":\"Nobody\"}]").json().get("errors");
        assertEquals("The account key is blank.", errors.get(0).get("(Account Key) null No key").getTextValue());
        assertEquals("The account key F 1! contains characters that are not allowed:  !",
                errors.get(1).get("(Account Key) F 1! Bad key").getTextValue());
        assertEquals("The account name is blank.", errors.get(2).get("(Account Name) F2 null").getTextValue());
        // An empty username is not valid, while an unknown username whose Lead Name also matches
        // nobody is not a known user.
        assertEquals("The lead is not valid.", errors.get(3).get("(Lead) F3 No lead").getTextValue());
        assertEquals("The lead is not a known user.", errors.get(4).get("(Lead) F4 Ghost").getTextValue());

        errors = post("admin", REST + "/import/validate-import", "[" + row("F5", "Category", "lead") + ",\"Category Key\":\"K\"},"
                + row("F6", "Customer", "lead") + ",\"Customer Name\":\"C\"}," + row("F7", "Negative", "lead") + ",\"Monthly Budget\":\"-3\"},"
                + row("F9", "Fine", "lead")
                + ",\"Project Keys\":\" DEV , SUP,,\",\"Monthly Budget\":\"\"}]").json().get("errors");
        // Only failing rows are answered, so F9 adds none: spaces and empty entries in Project
        // Keys are passed over and a blank budget is accepted.
        assertEquals(3, errors.size());
        assertEquals("The category name is blank.", errors.get(0).get("(Customer or Category) F5 Category").getTextValue());
        assertEquals("The customer key is blank.", errors.get(1).get("(Customer or Category) F6 Customer").getTextValue());
        assertEquals("The monthly budget must be a whole number of zero or more.",
                errors.get(2).get("(Monthly Budget) F7 Negative").getTextValue());
    }

    @Test
    void checksTheRowsOfABatchAgainstEachOther() throws Exception {
        // Rows are also checked against each other: a repeated category or customer key with
        // another name is reported on the later row.
        JsonNode result = post("admin", REST + "/import/validate-import", "[" + row("BR1", "A", "lead") + ",\"Category Key\":\"K\",\"Category Name\":\"One\"},"
                + row("BR2", "B", "lead") + ",\"Category Key\":\"K\",\"Category Name\":\"Two\"},"
                + row("BR3", "C", "lead") + ",\"Customer Key\":\"C\",\"Customer Name\":\"One\"},"
                + row("BR4", "D", "lead") + ",\"Customer Key\":\"C\",\"Customer Name\":\"Two\"},"
                + row("BR5", "E", "lead") + "}," + row("", "F", "lead") + "}," + row("", "G", "lead") + "}]").json();
        assertTrue(result.get("hasErrors").getBooleanValue());
        JsonNode errors = result.get("errors");
        assertEquals("The same category key has different names.", errors.get(0).get("(Category Name) BR2 B").getTextValue());
        assertEquals("The same customer key has different names.", errors.get(1).get("(Customer Name) BR4 D").getTextValue());
        // The two blank-key rows sit at positions 2 and 3, each with only its blank-key error.
        assertEquals(1, errors.get(3).size(), "blank keys are no duplicates of each other");
    }

    @Test
    void refusesTheViewerOnThePageCommands() throws Exception {
        // Each page command answers the viewer 403, while the admin gets the page.
        for (String command : new String[] {"FileImport", "TemplateImport", "ServiceImport"}) {
            assertEquals(403, page("viewer", command, "importURL=" + URLEncoder.encode(xml("<accounts/>"), StandardCharsets.UTF_8))
                    .statusCode());
        }
        assertEquals(200, page("admin", "FileImport", null).statusCode());
    }

    /**
     * Opens a JSON object with key, name and lead username but leaves it unclosed, so callers
     * append more fields or just the closing brace; values go in unescaped.
     */
    private static String row(String key, String name, String lead) {
        return "{\"Account Key\":\"" + key + "\",\"Account Name\":\"" + name + "\",\"Lead Username\":\"" + lead + "\"";
    }

    /**
     * Wraps the rows in a JSON array; archive decides whether accounts missing from the batch are
     * archived.
     */
    private Answer importRows(boolean archive, String rows) throws Exception {
        return post("admin", REST + "/import?archiveIfNotImported=" + archive, "[" + rows + "]");
    }

    private JsonNode account(String key) throws Exception {
        return get("admin", REST + "/account/key/" + key).json();
    }

    private String status(String key) throws Exception {
        return account(key).get("status").getTextValue();
    }

    /**
     * Exported keys are quoted, so the line is found by its quoted key; an empty string when no
     * line matches.
     */
    private static String lineOf(String csv, String key) {
        return csv.lines().filter(line -> line.startsWith("\"" + key + "\"")).findFirst().orElse("");
    }

    /**
     * Prefixes an XML declaration and returns a file: URI, which the import service reads like any
     * other URL.
     */
    private String xml(String body) throws Exception {
        Path file = Files.createTempFile(dir, "accounts", ".xml");
        Files.writeString(file, "<?xml version=\"1.0\"?>" + body);
        return file.toUri().toString();
    }

    private HttpResponse<String> page(String user, String command, String form) throws Exception {
        return send(user, "POST", PAGE + command + ".jspa", form, "application/x-www-form-urlencoded");
    }

    /**
     * Sends the text as the single uploadFile part with the fixed boundary b, so the text must
     * hold no line starting with --b.
     */
    private HttpResponse<String> upload(String user, String csv) throws Exception {
        String body = "--b\r\nContent-Disposition: form-data; name=\"uploadFile\"; filename=\"accounts.csv\"\r\n"
                + "Content-Type: text/csv\r\n\r\n" + csv + "\r\n--b--\r\n";
        return send(user, "POST", PAGE + "TemplateImport.jspa", body, "multipart/form-data; boundary=b");
    }
}
