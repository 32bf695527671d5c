/*
 * Test stage open, under its AccessControl annotation, only to the user entry "user1:difusers".
 * When it runs, it sends the caller on to the "mockupteststage" stage.
 */
package pt.bratevex.dif.presentation.testentities;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.security.AccessControl;
import pt.bratevex.dif.dem.annotations.stage.Callback;
import pt.bratevex.dif.dem.annotations.stage.Execute;

@StageDefinition(name = "Mockup Private Test Stage", service = "mockupTestService")
@AccessControl(users={"user1:difusers"})
@Callback
public class MockupPrivateStage {

	@Execute
	public void execute(IDIFContext context) {
		context.redirectTo("mockupteststage");
	}
	
}
