package pt.bratevex.dif.presentation.entities.system.admin.config;

/**
 * Immutable result of an update: a success flag plus the number of records updated, which may be
 * null.
 */
public class UpdateResult {
	
	private boolean result;
	private Integer updatedRecords;

	public UpdateResult(boolean result, Integer updatedRecords) {
		this.result = result;
		this.updatedRecords = updatedRecords;
	}

	public Integer getUpdatedRecords() {
		return updatedRecords;
	}


	public boolean isResult() {
		return result;
	}
	

}
