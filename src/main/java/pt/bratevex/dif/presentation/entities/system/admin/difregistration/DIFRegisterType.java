/*
 * Lists the kinds of item that can be registered, and maps each one onto the Entity constant of
 * the same name.
 */
package pt.bratevex.dif.presentation.entities.system.admin.difregistration;

import pt.bratevex.dif.dem.Entity;

public enum DIFRegisterType {
	APPLICATION,PROVIDER,SERVICE,STAGE;
	
	public Entity asEntityType() {
		switch (this) {
			case PROVIDER:
				return Entity.PROVIDER;
			case APPLICATION:
				return Entity.APPLICATION;
			case SERVICE:
				return Entity.SERVICE;
			case STAGE:
				return Entity.STAGE;
			// Only a constant without a case above would reach this null return.
			default:
				return null;
		}
	}
};
