/*
 * Checks the events manager stage against the orders publisher and subscriber bound by
 * EventsTestModule. publish sends an event straight through the events manager, and the tests read
 * its state, delivery log and listings back through run. Subscriptions are made with the subscribe
 * event before publishing, since an event of a category nobody subscribes to ends as expired.
 * EventsTestModule.received is static and shared, so each test uses its own business ids to tell
 * its events apart.
 */
package pt.bratevex.dif.presentation.entities.system.admin.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import pt.bratevex.dif.events.impl.EventsManager;
import pt.bratevex.dif.presentation.RunnerTestSupport;

public class EventsManagerStageTest extends RunnerTestSupport {

    private static void publish(String category, String businessID) throws Exception {
        EventsManager manager = EventsManager.getInstance();
        // Looks the publisher up by the id EventsTestModule binds it under and publishes as the
        // admin user.
        manager.publishEvent(manager.getPublisherByID("ordersPublisher"), category, businessID, "admin");
    }

    @Test
    public void anEventPublishedReachesItsSubscriberAndIsLogged() throws Exception {
        login();
        String out = run("stage=EventsManagerStage event=subscribe newSubscriptionPublisherID=ordersPublisher newSubscriptionCategoryID=paid"
                + " newSubscriptionSubscriberID=ordersSubscriber");
        assertTrue(out, out.contains("\"success\":true"));
        publish("paid", "order-7");
        // The subscriber records order-7 in received when it processes the event.
        assertTrue(EventsTestModule.received.contains("order-7"));
        out = run("stage=EventsManagerStage event=eventLogList filterLogEventsByCategoryId=paid");
        // The log keeps the string that processEvent returned.
        assertTrue(out, out.contains("\"result\":\"booked order-7\""));
        assertTrue(out, out.contains("\"subscriberDesc\":\"Order book\""));
        out = run("stage=EventsManagerStage event=eventslist filterEventsByBusinessId=order-7");
        assertTrue(out, out.contains("\"eventStateDesc\":\"Processed\""));
        out = run("stage=EventsManagerStage event=categoriesByPublisher publisherID=ordersPublisher");
        assertTrue(out, out.contains("Order paid"));
    }

    @Test
    public void anEventNobodySubscribedExpiresAndAFailedDeliveryIsLogged() throws Exception {
        login();
        // No test subscribes to cancelled, so this event is not delivered and ends as expired.
        publish("cancelled", "order-8");
        assertFalse(EventsTestModule.received.contains("order-8"));
        assertTrue(run("stage=EventsManagerStage event=eventslist filterEventsByBusinessId=order-8").contains("\"eventStateDesc\":\"Expired (no subscriptions)\""));
        run("stage=EventsManagerStage event=subscribe newSubscriptionPublisherID=ordersPublisher newSubscriptionCategoryID=paid newSubscriptionSubscriberID=ordersSubscriber");
        // A business id starting with rejected makes the subscriber throw, so delivery fails and
        // the exception message is logged as the result.
        publish("paid", "rejected-9");
        String out = run("stage=EventsManagerStage event=eventLogList filterLogEventsByEventUID=" + eventID("rejected-9"));
        assertTrue(out, out.contains("\"result\":\"order rejected-9 refused\""));
        assertTrue(out, out.contains("\"eventStateDesc\":\"Failed\""));
    }

    private String eventID(String businessID) {
        String out = run("stage=EventsManagerStage event=eventslist filterEventsByBusinessId=" + businessID);
        // Reads the first "id":" string value in the list, which the business id filter narrows to
        // the published event. The 6 is the length of "id":".
        int start = out.indexOf("\"id\":\"") + 6;
        return out.substring(start, out.indexOf('"', start));
    }

    @Test
    public void aSubscriptionNeedsAPublisherACategoryAndASubscriber() {
        login();
        // Each of these three calls leaves out one of the three parameters and gets the matching
        // message.
        assertTrue(run("stage=EventsManagerStage event=subscribe newSubscriptionCategoryID=paid newSubscriptionSubscriberID=ordersSubscriber")
                .contains("Must provide a publisher"));
        assertTrue(run("stage=EventsManagerStage event=subscribe newSubscriptionPublisherID=ordersPublisher newSubscriptionSubscriberID=ordersSubscriber")
                .contains("Must provide a category"));
        assertTrue(run("stage=EventsManagerStage event=subscribe newSubscriptionPublisherID=ordersPublisher newSubscriptionCategoryID=paid")
                .contains("Must provide a subscriber"));
        // shipped is not among the three categories OrdersPublisher declares.
        String out = run("stage=EventsManagerStage event=subscribe newSubscriptionPublisherID=ordersPublisher newSubscriptionCategoryID=shipped"
                + " newSubscriptionSubscriberID=ordersSubscriber");
        assertTrue(out, out.contains("has no category \"shipped\""));
    }

    @Test
    public void publishersAndSubscribersAreListedWithTheirCounts() throws Exception {
        login();
        run("stage=EventsManagerStage event=subscribe newSubscriptionPublisherID=ordersPublisher newSubscriptionCategoryID=created newSubscriptionSubscriberID=ordersSubscriber");
        publish("created", "order-10");
        String out = run("stage=EventsManagerStage event=publisherList filterPublisherDescription=orders");
        assertTrue(out, out.contains("\"ID\":\"ordersPublisher\""));
        // OrdersPublisher declares created, paid and cancelled.
        assertTrue(out, out.contains("3 categories"));
        // The subscription count link must show a positive number. (?s) lets .* cross line breaks,
        // and the doubled backslashes match the escaped quote in the output.
        assertTrue(out, out.matches("(?s).*changeTabSubscriptionsByPublisher\\('ordersPublisher'\\);\\\\\">[1-9][0-9]* subscriptions.*"));
        out = run("stage=EventsManagerStage event=subscriberList");
        assertTrue(out, out.contains("createSubscription('ordersSubscriber')"));
        // Splitting on the name gives one more piece than there are occurrences, so 1 means the
        // synchronous manager is listed exactly once.
        assertEquals(1, run("stage=EventsManagerStage event=eventManagerImplementations").split("Synchronous Event Manager").length - 1);
        // Filtering by subscriber lists its subscriptions, with the category description taken
        // from the publisher.
        assertTrue(run("stage=EventsManagerStage event=subcriptionList filterSubscriptionsBySubscriber=ordersSubscriber").contains("\"categoryDesc\":\"Order created\""));
    }
}
