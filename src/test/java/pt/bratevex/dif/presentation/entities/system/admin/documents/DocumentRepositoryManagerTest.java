/*
 * Tests the document repository manager stage. It covers categories with expiry and archive
 * periods, documents added straight through the repository manager with a back-dated creation
 * date, and the event that applies a category's periods to its documents. json extracts the JSON
 * after the json: marker, and listed finds one document in the full listing. runStateCheckJob
 * wakes the job that moves documents past their dates into new states. defaultCategory must run
 * before addDocument, because new documents take the default category when they are created.
 */
package pt.bratevex.dif.presentation.entities.system.admin.documents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import pt.bratevex.dif.documents.jobs.DocumentRepositoryStateCheckJob;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.presentation.RunnerTestSupport;
import pt.bratevex.dif.utils.extensions.document.DocumentRepositoryEntry;
import pt.bratevex.dif.utils.extensions.document.IDocumentRepositoryManager;
import pt.bratevex.dif.utils.jobs.DIFJob;
import pt.bratevex.dif.utils.jobs.DIFJobsManager;
import pt.bratevex.utils.common.DateUtils;

public class DocumentRepositoryManagerTest extends RunnerTestSupport {

    private static JSONObject json(String output) {
        // Takes the text from just after "json: " (six characters) to the end of that line, so the
        // JSON must sit on one line.
        int start = output.indexOf("json: ") + 6;
        return new JSONObject(output.substring(start, output.indexOf('\n', start)));
    }

    /** A category with these periods (days; null for none), made the default one for new documents; gives its ID. */
    private long defaultCategory(String name, Integer expire, Integer archive) {
        // The body is URL-encoded JSON: %7B and %7D are braces and %22 is a quote, and a null
        // period leaves its key out. For example, Contracts, 30 and 60 send
        // {"name":"Contracts","timeToExpire":30,"timeToArchive":60}.
        long id = json(run("stage=DocumentRepositoryManager event=categories rest=POST body=%7B%22name%22:%22" + name + "%22"
                + (expire == null ? "" : ",%22timeToExpire%22:" + expire) + (archive == null ? "" : ",%22timeToArchive%22:" + archive) + "%7D"))
                .getJSONObject("result").getLong("id");
        // Saves database mode and the size limit together with the new category as the default.
        run("stage=DocumentRepositoryManager form=configs ajax_mode=true mode=db maxDocumentSize=100000 defaultCategory=" + id);
        return id;
    }

    private static long addDocument(int daysOld) throws Exception {
        DocumentRepositoryEntry document = new DocumentRepositoryEntry();
        document.setName("letter.txt");
        document.setBytes("letter".getBytes());
        // Back-dates the creation by daysOld days, because the category periods are counted from
        // the creation date.
        document.setCreationDate(DateUtils.addDays(new Date(), -daysOld));
        return DIFIoCRegistry.get(IDocumentRepositoryManager.class).addDocument(document, null).getId();
    }

    private JSONObject listed(long documentID) {
        JSONArray documents = json(run("stage=DocumentRepositoryManager event=documents")).getJSONArray("result");
        for (int i = 0; i < documents.length(); i++) {
            if (documents.getJSONObject(i).getLong("id") == documentID) {
                return documents.getJSONObject(i);
            }
        }
        // Returns null when the listing lacks the document, so a caller's getString then fails
        // with a NullPointerException.
        return null;
    }

    private static void runStateCheckJob() {
        // Wakes every registered state check job instead of waiting for its schedule.
        for (DIFJob job : DIFJobsManager.getJobs().values()) {
            if (job instanceof DocumentRepositoryStateCheckJob) {
                job.wakeupWorker();
            }
        }
    }

    @Test
    public void documentsAreListedByCategoryAndTheCategoryDatesReachThem() throws Exception {
        login();
        defaultCategory("Contracts", 30, 60);
        long recent = addDocument(0);
        // Forty days old against a 30-day expiry, so its expiry date lands 10 days ago, as
        // asserted below.
        long old = addDocument(40);
        JSONObject document = listed(old);
        assertEquals("Contracts", document.getString("documentCategory.name"));
        assertTrue(document.getString("stateDesc"), document.getString("stateDesc").endsWith(" Active"));
        // With both options false, the dates are applied to all of the category's documents,
        // without a date range.
        String out = run("stage=DocumentRepositoryManager event=applyCategoryDatesAjax categoryID=" + document.getLong("documentCategory.id")
                + " applyDateRangeOption=false applyOnlyNoDateOption=false");
        assertTrue(out, out.contains("\"ended\":true"));
        assertEquals(DateUtils.simpleDateToString(DateUtils.addDays(new Date(), -10)), listed(old).getString("expireOn").substring(0, 10));
        runStateCheckJob();
        assertTrue(listed(old).getString("stateDesc").endsWith(" Expired"));
        // The recent document expires only in 30 days, so it stays active.
        assertTrue(listed(recent).getString("stateDesc").endsWith(" Active"));
    }

    @Test
    public void aDocumentChangesStateOnlyAsItsLifeCycleAllows() throws Exception {
        login();
        long id = addDocument(0);
        run("stage=DocumentRepositoryManager event=documents rest=PUT actionToExecute=archive id=" + id);
        String out = run("stage=DocumentRepositoryManager event=documents rest=PUT actionToExecute=expire id=" + id);
        // Once a document is archived it may not move to expired.
        assertTrue(out, out.contains("cannot change from ARCHIVED to EXPIRED"));
        // Expire and Archive are left as plain text, and only reactivate is offered as a link.
        assertTrue(listed(id).getString("actions").startsWith("Expire | Archive | <a href=\"javascript:doDocumentAction('reactivate');\""));
        run("stage=DocumentRepositoryManager event=documents rest=PUT actionToExecute=delete id=" + id);
        JSONObject document = listed(id);
        // Deleting removes the stored file, but the document stays in the listing, with Delete
        // last among its actions.
        assertTrue(document.getString("repositoryInfo"), document.getString("repositoryInfo").endsWith("isDisabled'/> File deleted"));
        assertTrue(document.getString("actions").endsWith("| Delete"));
        // The timeline lists the document's events in order: created, archived the same day,
        // deleted.
        JSONArray timeline = json(run("stage=DocumentRepositoryManager event=timeline documentId=" + id)).getJSONArray("result");
        assertEquals("Created", timeline.getJSONObject(0).getString("title"));
        assertEquals("Archived 0 day(s) after its creation by admin.", timeline.getJSONObject(1).getString("description"));
        assertEquals("Deleted", timeline.getJSONObject(2).getString("title"));
    }

    @Test
    public void onlyDocumentsWithoutADateKeepTheirExpiryWhenAsked() throws Exception {
        login();
        long category = defaultCategory("Invoices", 30, 60);
        long dated = addDocument(5);
        // Gives this document its own dates in dd-MM-yyyy form, URL-encoded like the category
        // body.
        run("stage=DocumentRepositoryManager event=documents rest=PUT id=" + dated + " body=%7B%22id%22:" + dated
                + ",%22expireOn%22:%2201-01-2030%22,%22archiveOn%22:%2201-01-2031%22%7D");
        String out = run("stage=DocumentRepositoryManager event=applyCategoryDatesAjax categoryID=" + category
                + " applyDateRangeOption=false applyOnlyNoDateOption=true");
        // With applyOnlyNoDateOption, only documents without an expiry date are updated. The
        // category's only document has one, so total is 0 and its date is kept.
        assertTrue(out, out.contains("\"total\":0"));
        assertEquals("01-01-2030", listed(dated).getString("expireOn").substring(0, 10));
        long undated = addDocument(5);
        long archiveDated = addDocument(5);
        // This document gets an archive date but no expiry date.
        run("stage=DocumentRepositoryManager event=documents rest=PUT id=" + archiveDated + " body=%7B%22id%22:" + archiveDated
                + ",%22archiveOn%22:%2201-01-2031%22%7D");
        run("stage=DocumentRepositoryManager event=applyCategoryDatesAjax categoryID=" + category
                + " applyDateRangeOption=false applyOnlyNoDateOption=true");
        // Five days old with a 30-day expiry gives an expiry 25 days from now.
        assertEquals(DateUtils.simpleDateToString(DateUtils.addDays(new Date(), 25)), listed(undated).getString("expireOn").substring(0, 10));
        assertEquals(DateUtils.simpleDateToString(DateUtils.addDays(new Date(), 25)), listed(archiveDated).getString("expireOn").substring(0, 10));
        // archiveDated lacked only an expiry date, which was filled in while its own archive date
        // stayed.
        assertEquals("01-01-2031", listed(archiveDated).getString("archiveOn").substring(0, 10));
        assertEquals("01-01-2030", listed(dated).getString("expireOn").substring(0, 10));
    }

    @Test
    public void aCategoryWithoutPeriodsOffersNothingToApply() throws Exception {
        login();
        long category = defaultCategory("Notes", null, null);
        long id = addDocument(5);
        JSONArray categories = json(run("stage=DocumentRepositoryManager event=categories")).getJSONArray("result");
        for (int i = 0; i < categories.length(); i++) {
            if (categories.getJSONObject(i).getLong("id") == category) {
                // A category with no periods shows no actions.
                assertEquals("", categories.getJSONObject(i).getString("actions"));
            }
        }
        String out;
        out = run("stage=DocumentRepositoryManager event=applyCategoryDatesAjax categoryID=" + category + " applyDateRangeOption=false applyOnlyNoDateOption=false");
        // One document is found, yet current stays 0 and the document's expiry stays empty.
        assertTrue(out, out.contains("\"total\":1,\"current\":0"));
        assertTrue(listed(id).isNull("expireOn"));
    }

    @Test
    public void aDateRangeIncludesTheDocumentsOfItsLastDay() throws Exception {
        login();
        long category = defaultCategory("Receipts", 30, null);
        // Created one day ago, so it falls on yesterday. Yesterday is both the start and the last
        // day of the range, and total 1 shows the end date takes in that whole day.
        addDocument(1);
        String yesterday = DateUtils.simpleDateToString(DateUtils.addDays(new Date(), -1));
        String out = run("stage=DocumentRepositoryManager event=applyCategoryDatesAjax categoryID=" + category
                + " applyDateRangeOption=true applyOnlyNoDateOption=false startDate=" + yesterday + " endDate=" + yesterday);
        assertTrue(out, out.contains("\"total\":1"));
    }
}
