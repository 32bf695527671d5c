/*
 * Declares an empty test service, mockuptestService, that belongs to mockuptestApplication.
 */
package pt.bratevex.dif.presentation.testentities;

import pt.bratevex.dif.dem.annotations.entities.ServiceDefinition;

@ServiceDefinition(name = "mockuptestService", application = "mockuptestApplication")
public class MockupTestService {

	public MockupTestService() {
	}
}
