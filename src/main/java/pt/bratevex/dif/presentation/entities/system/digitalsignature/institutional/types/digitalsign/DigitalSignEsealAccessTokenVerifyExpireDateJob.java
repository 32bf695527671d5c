/*
 * A daily recurring job that walks every institutional signature bound in the IoC registry. For
 * each signature whose configurations name the "DigitalSignESeal" type and whose stored
 * access-token expiration falls before the next run, it queues an alert e-mail to the address
 * configured for that signature. The cut-off is the current time plus the run interval, so a token
 * is reported a run ahead of its expiry. Tokens already expired are also caught, and the alert
 * repeats each run until the token is renewed.
 */
package pt.bratevex.dif.presentation.entities.system.digitalsignature.institutional.types.digitalsign;

import java.util.Date;

import pt.bratevex.dif.persistentactions.pool.mail.MailPersistentPool;
import pt.bratevex.dif.presentation.entities.system.digitalsignature.institutional.DigitalSignatureConfigurations;
import pt.bratevex.dif.presentation.entities.system.digitalsignature.institutional.business.DigitalSignatureManager;
import pt.bratevex.dif.presentation.entities.system.digitalsignature.institutional.business.IBusinessDigitalSignature;
import pt.bratevex.dif.utils.jobs.RecurrentJob;
import pt.bratevex.dif.utils.mail.MailAction;
import pt.bratevex.utils.common.DateUtils;
import pt.bratevex.utils.common.StringUtils;

/**
 * Daily check of the access tokens of the "DigitalSignESeal" signatures: a token that has expired, or
 * that expires before the next run, is reported to the e-mail configured for the alert.
 */
public class DigitalSignEsealAccessTokenVerifyExpireDateJob extends RecurrentJob {

    public DigitalSignEsealAccessTokenVerifyExpireDateJob() {
        // Group and title under which RecurrentJob lists the job.
        super("System (DIF)", "Digital signatures: e-seal access token expiry");
        setDescription("Alerts by e-mail when the access token of an e-seal signature expires before the next run.");
    }

    @Override
    protected Long getDefaultRunIntervalInSeconds() {
        // One day in seconds; the cut-off uses getRunIntervalInSeconds, so a changed interval
        // moves the cut-off with it.
        return 86400L;
    }

    @Override
    protected boolean executeEachTime() throws Exception {
        // Example: with an interval of 86400 at time T, the cut-off is T plus 86,400,000 ms. A
        // token expiring at T+10h is reported, while one expiring at T+30h waits for a later run.
        Date nextRun = new Date(System.currentTimeMillis() + getRunIntervalInSeconds() * 1000L);

        for (IBusinessDigitalSignature impl : DigitalSignatureManager.getInstance().getDigitalSignatureInstances().values()) {
            DigitalSignatureConfigurations configurations = impl.getConfigurations();

            // Must match DigitalSignESealDigitalSignature.ID. A blank expiration, as on a
            // signature never authorized, raises no alert.
            if ("DigitalSignESeal".equals(configurations.getDigitalSignatureType())
                    && StringUtils.isNotBlank(configurations.getDigitalSignESealAccessTokenExpiration())
                    && DateUtils.stringToSimpleDate(configurations.getDigitalSignESealAccessTokenExpiration()).before(nextRun)) {
                MailAction mail = new MailAction();
                mail.setAddressTo(configurations.getDigitalSignESealEmailForAccessTokenExpirationAlert());
                mail.setSubject("The e-seal access token of the digital signature #" + impl.getId() + " expires");
                mail.setBody("The e-seal access token of the digital signature #" + impl.getId() + " (" + impl.getName() + ") expires on "
                        + configurations.getDigitalSignESealAccessTokenExpiration() + ". Renew it in the digital signature configuration.");
                MailPersistentPool.getPool().addActionWaitIfEmpty(mail);
            }
        }

        // Returns true on every run, whether or not alerts were queued.
        return true;
    }
}
