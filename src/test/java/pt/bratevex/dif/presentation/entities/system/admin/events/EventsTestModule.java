/*
 * Test IoC module that binds one event publisher and one event subscriber as singletons under
 * fixed ids, which the events stage tests use to subscribe and publish. The subscriber's
 * processEvent throws for business ids starting with rejected. For any other id it records the id
 * in the static received list and returns a text that the tests look for in the event log.
 */
package pt.bratevex.dif.presentation.entities.system.admin.events;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import pt.bratevex.dif.dem.managers.impl.model.data.Event;
import pt.bratevex.dif.events.api.IEventPublisher;
import pt.bratevex.dif.events.api.IEventSubscriber;
import pt.bratevex.dif.events.exceptions.EventException;
import pt.bratevex.dif.events.model.BusinessCategory;
import pt.bratevex.utils.ioc.modules.IIoCModule;
import pt.bratevex.utils.ioc.modules.IoCBinder;

/**
 * Binds, for the tests, a publisher of orders and a subscriber that keeps the business IDs of the
 * events it receives (and refuses those of "rejected" business objects).
 */
public class EventsTestModule implements IIoCModule {

    /**
     * Wrapped with synchronizedList so concurrent adds and reads do not interleave. It is never
     * cleared, so ids collect across tests.
     */
    public static final List<String> received = Collections.synchronizedList(new ArrayList<>());

    @Override
    public void configure(IoCBinder binder) {
        // The bound ids are the same as those the classes' getID methods return.
        binder.bind(IEventPublisher.class, OrdersPublisher.class).withId("ordersPublisher").asSingleton();
        binder.bind(IEventSubscriber.class, OrdersSubscriber.class).withId("ordersSubscriber").asSingleton();
    }

    public static class OrdersPublisher implements IEventPublisher {
        public String getID() {
            return "ordersPublisher";
        }

        public String getApplication() {
            return "difadmin";
        }

        public String getDescription() {
            return "Orders";
        }

        public String getType() {
            return "test";
        }

        /**
         * Builds a new list of three categories on each call. The tests rely on these ids and
         * descriptions, such as "Order paid".
         */
        public List<BusinessCategory> getCategories() {
            return Arrays.asList(new BusinessCategory(this, "created", "Order created"), new BusinessCategory(this, "paid", "Order paid"),
                    new BusinessCategory(this, "cancelled", "Order cancelled"));
        }
    }

    public static class OrdersSubscriber implements IEventSubscriber {
        public String getID() {
            return "ordersSubscriber";
        }

        public String getDescription() {
            return "Order book";
        }

        public String processEvent(Event event) throws EventException {
            // Checked before recording, so a refused event never reaches received and its message
            // is what the log shows.
            if (event.getBusinessId().startsWith("rejected")) {
                throw new EventException("order " + event.getBusinessId() + " refused");
            }
            received.add(event.getBusinessId());
            // The returned text is shown as the log result, for example booked order-7.
            return "booked " + event.getBusinessId();
        }
    }
}
