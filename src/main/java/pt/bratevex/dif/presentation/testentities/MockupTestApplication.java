/*
 * Declares an empty test application, mockuptestApplication, under the mockuptestProvider
 * provider.
 */
package pt.bratevex.dif.presentation.testentities;

import pt.bratevex.dif.dem.annotations.entities.ApplicationDefinition;

@ApplicationDefinition(
	name		= "mockuptestApplication",
	provider	= "mockuptestProvider"
)
public class MockupTestApplication {

	public MockupTestApplication() {
		
	}
}
