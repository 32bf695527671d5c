/*
 * Registers a complaint through ComplaintRules instead of a request, then follows it through the
 * list, back-office and viewer stages. A minimal order process supplies the process type, and a
 * bean whose id attribute is 42 serves as its instance. A hand-built session holding the admin
 * user forms the context for registerComplaint. States and a single complaint type are created by
 * request first, so the later requests can check the complaint's state, type and reporter in their
 * JSON.
 */
package pt.bratevex.dif.presentation.entities.system.complaints.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.List;

import org.junit.Test;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.controller.objects.DIFContext;
import pt.bratevex.dif.controller.objects.DIFRequest;
import pt.bratevex.dif.controller.objects.DIFSession;
import pt.bratevex.dif.controller.objects.DIFUserInSession;
import pt.bratevex.dif.controller.security.managers.IIdentityManager;
import pt.bratevex.dif.dem.managers.impl.model.data.Complaint;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.model.sql.GenericBeanAttributes;
import pt.bratevex.dif.presentation.RunnerTestSupport;
import pt.bratevex.dif.presentation.entities.system.complaints.ComplaintStates;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.SummaryItem;

public class ComplaintRulesTest extends RunnerTestSupport {

    static {
        beginBehindTheLicence();
    }

    /** The process of an order, whose instance is the order. */
    private static class OrderProcess extends AbstractComplaintBusinessProcess<GenericBeanAttributes> {
        @Override
        public String getProcessTypeID() {
            return "order";
        }

        @Override
        public List<SummaryItem> getSummaryItems(IDIFContext context) {
            return Collections.emptyList();
        }
    }

    @Test
    public void aRegisteredComplaintIsPendingListedForItsReporterAndChangedInTheBackOffice() throws Exception {
        login();
        for (String state : new String[] {"Pending", "In%20progress", "Finished", "Canceled"}) {
            run("stage=complaintsbo event=states rest=POST body={\"description\":\"" + state + "\"}");
        }
        run("stage=complaintsbo event=types rest=POST body={\"description\":\"Delivery\"}");
        DIFSession session = new DIFSession();
        // Puts the admin user and password into a session by hand, so the context passed to
        // registerComplaint carries the same user the requests log in as. The reporter assertion
        // below depends on this.
        session.setUser(new DIFUserInSession(DIFIoCRegistry.get(IIdentityManager.class).getUser("admin"), PASSWORD));
        GenericBeanAttributes order = new GenericBeanAttributes();
        order.setAttribute("id", "42");

        // init binds the order bean to the process, and its id 42 shows up later as
        // businessProcessInstanceId.
        Complaint complaint = ComplaintRules.getInstance().registerComplaint(new OrderProcess().init(order),
                new DIFContext(new DIFRequest(Collections.emptyMap()), session), "Late", "Not delivered");
        assertTrue(ComplaintStates.PENDING.is(complaint));
        assertEquals("admin", complaint.getReporterUserId());

        String out = run("stage=complaintslist event=complaints rest=GET");
        // Delivery appears as the complaint's type even though registerComplaint is given none; it
        // is the only type created here.
        assertTrue(out, out.contains("\"title\":\"Late\"") && out.contains("\"businessProcessInstanceId\":\"42\"")
                && out.contains("\"complaintType.description\":\"Delivery\"") && out.contains("\"complaintState.description\":\"Pending\""));
        out = run("stage=complaintsbo event=complaints rest=PUT body={\"id\":\"" + complaint.getId() + "\",\"action\":\"T\"}");
        // Action T in the back office assigns the complaint to admin and moves it to In progress.
        assertTrue(out, out.contains("\"assignmentUserId\":\"admin\"") && out.contains("\"complaintState.description\":\"In progress\""));
        // The viewer resolves the reporter id to the admin's full name.
        assertTrue(run("stage=complaintviewer id=" + complaint.getId()).contains("result: reclamanteNome = DIF Administrator"));
    }
}
