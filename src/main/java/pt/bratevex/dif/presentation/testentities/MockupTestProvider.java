/*
 * Declares the mockuptestProvider test provider that MockupTestApplication names as its provider.
 */
package pt.bratevex.dif.presentation.testentities;

import pt.bratevex.dif.dem.annotations.entities.ProviderDefinition;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.objects.parameters.ParameterScope;

@ProviderDefinition(name = "mockuptestProvider")
public class MockupTestProvider {

	/**
	 * A STATIC-scope parameter whose declared default value is the fixed text given here.
	 */
	@Parameter (defaultValue="A provider parameter", scope=ParameterScope.STATIC)
	public String providerParameter;
	
	public MockupTestProvider() {
	}
	
	
}
