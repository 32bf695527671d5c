/*
 * Signing desk implementation of IExternalSignature. sendDocumentToSign stores a call as waiting,
 * posts the steps and the Base64 file as JSON to the desk's "/documents", and keeps the ID the
 * desk answers with. processNotification later finds the call by that ID and maps the desk's state
 * onto the internal status. Both paths store the call before addHistory copies its current state
 * into a history row. Settings come from ExternalSystemSignatureConfiguration (callback, mode) and
 * ExternalSignatureDigitalSigningDeskConfiguration (account, URLs, layout).
 */
package pt.bratevex.dif.presentation.entities.system.digitalsignature.personal.external_system_signature.digitalsign.signingdesk.implementation;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;
import org.json.JSONArray;
import org.json.JSONObject;

import pt.bratevex.dif.dem.managers.impl.model.data.ExternalSystemSignature;
import pt.bratevex.dif.dem.managers.impl.model.data.HistExternalSystemSignature;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.presentation.entities.system.digitalsignature.objects.SignatureStep;
import pt.bratevex.dif.presentation.entities.system.digitalsignature.personal.external_system_signature.ExternalSystemSignatureConfiguration;
import pt.bratevex.dif.presentation.entities.system.digitalsignature.personal.external_system_signature.IExternalSignature;
import pt.bratevex.dif.presentation.entities.system.digitalsignature.personal.external_system_signature.exceptions.ExternalSystemSignatureException;
import pt.bratevex.dif.presentation.entities.system.digitalsignature.personal.external_system_signature.objects.SignatureData;
import pt.bratevex.dif.utils.http.HttpUtils;
import pt.bratevex.utils.common.StringUtils;

import utils.ExternalSystemSignatureLoggerStatus;

/**
 * The signing desk: documents are sent to it to be signed by the request's steps, and it notifies the
 * callback URL of each change of a document's state. Every call is recorded in ExternalSystemSignature,
 * every state it goes through in HistExternalSystemSignature.
 */
public class ExternalSignatureDigitalSignSigningDeskImpl implements IExternalSignature {

    /** The ID the implementation is bound under. */
    public static final String ID = "DigitalSignSigningDesk";

    /** The notification's values: the desk's ID of the document and its state there. */
    public static final String NOTIFICATION_DOCUMENT_ID = "id";

    /**
     * Both keys are read with StringUtils.toStringOrNull. When either value is null, the
     * notification is refused before any lookup.
     */
    public static final String NOTIFICATION_STATUS = "status";

    /**
     * Records the state the call is in, with what was sent or received.
     */
    private static void addHistory(ExternalSystemSignature call, String dataSent, String dataReceived) throws DataSetException {
        // Copies the call as it stands, so callers must set and store the new state first; the row
        // then mirrors the stored record. Either data argument may be null, as when the desk never
        // answered or a notification has no raw text.
        HistExternalSystemSignature history = new HistExternalSystemSignature();
        history.setExternalSystemSignature(call);
        history.setStatus(call.getStatus());
        history.setStatusDate(call.getStatusDate());
        history.setExternalSystemStatus(call.getExternalSystemStatus());
        history.setExternalStatusDate(call.getExternalStatusDate());
        history.setInternalErrorLog(call.getInternalErrorLog());
        history.setDataSentToExternal(dataSent);
        history.setExternalSystemData(dataReceived);
        HistExternalSystemSignature.getDataSetInstance().insert(history);
    }

    @Override
    public List<String> getSignatureTypes() {
        // One entry per SigningDeskSignatureType constant, in declaration order, built fresh on
        // each call.
        List<String> result = new ArrayList<String>();
        for (SigningDeskSignatureType type : SigningDeskSignatureType.values()) {
            result.add(type.toString());
        }
        return result;
    }

    /**
     * The desk's state "signed" ends the call as processed, "canceled", "rejected" and "expired" as
     * canceled; any other state is recorded and leaves the call waiting.
     */
    @Override
    public void processNotification(Map<String, Object> parameters) throws ExternalSystemSignatureException {
        String documentId = StringUtils.toStringOrNull(parameters.get(NOTIFICATION_DOCUMENT_ID));
        String externalStatus = StringUtils.toStringOrNull(parameters.get(NOTIFICATION_STATUS));

        if (documentId == null || externalStatus == null) {
            throw new ExternalSystemSignatureException("The notification must give the document's \"" + NOTIFICATION_DOCUMENT_ID
                    + "\" and \"" + NOTIFICATION_STATUS + "\"");
        }

        try {
            // Matches the externalSystemId that sendDocumentToSign stored from the desk's answer.
            // A null result is refused just below.
            ExternalSystemSignature call = ExternalSystemSignature.getDataSetInstance().query().equals("externalSystemId", documentId).singleValue();
            if (call == null) {
                // Not a DataSetException, so it passes through the catch below unchanged instead
                // of being rewrapped.
                throw new ExternalSystemSignatureException("No signature call was recorded for the document " + documentId);
            }

            Timestamp now = new Timestamp(System.currentTimeMillis());
            // Starts from the current status so that states outside the four listed keep it. For
            // example, "pending" leaves an AGUARDA_ASSINATURA call waiting, while "Signed" (case
            // ignored) makes it PROCESSADO.
            String status = call.getStatus();
            if ("signed".equalsIgnoreCase(externalStatus)) {
                status = ExternalSystemSignatureLoggerStatus.PROCESSADO.getId();
            } else if ("canceled".equalsIgnoreCase(externalStatus) || "rejected".equalsIgnoreCase(externalStatus)
                    || "expired".equalsIgnoreCase(externalStatus)) {
                status = ExternalSystemSignatureLoggerStatus.CANCELED.getId();
            }

            // statusDate moves only when the internal status actually changes, but the external
            // state and its date are overwritten on every notification. A repeated "signed"
            // therefore keeps the first processing date.
            if (!status.equals(call.getStatus())) {
                call.setStatus(status);
                call.setStatusDate(now);
            }
            call.setExternalSystemStatus(externalStatus);
            call.setExternalStatusDate(now);
            ExternalSystemSignature.getDataSetInstance().update(call);

            // The raw notification text under "json" is recorded as received data; nothing was
            // sent, hence null.
            addHistory(call, null, StringUtils.toStringOrNull(parameters.get("json")));
        } catch (DataSetException e) {
            throw new ExternalSystemSignatureException("The notification of the document " + documentId + " could not be recorded", e);
        }
    }

    /**
     * The call is recorded as waiting for the signatures before the document is sent; when the desk does
     * not take it, the call is recorded as canceled, with the reason, and the exception says why.
     */
    @Override
    public void sendDocumentToSign(SignatureData signatureData) throws ExternalSystemSignatureException {
        // getInstance returns the held instance once one exists, so later changes to the
        // configurations are not read again.
        ExternalSystemSignatureConfiguration configuration = ExternalSystemSignatureConfiguration.getInstance();
        ExternalSignatureDigitalSigningDeskConfiguration desk = ExternalSignatureDigitalSigningDeskConfiguration.getInstance();

        JSONArray steps = new JSONArray();
        for (SignatureStep step : signatureData.getSignatureSteps()) {
            // Email, action, kinds, page and vertical placement come from each step, but
            // position_x and position_y are the desk configuration's values, identical for every
            // step. A null action is sent as null rather than calling toString on it.
            steps.put(new JSONObject()
                    .put("email", step.getEmail())
                    .put("action", step.getAction() == null ? null : step.getAction().toString())
                    .put("types", step.getTypes())
                    .put("must_sign", step.isMustSign())
                    .put("notify_pending_action", step.isNotify_pending_action())
                    .put("page", step.getPage())
                    .put("position_x", desk.getPositionX())
                    .put("position_y", desk.getPositionY())
                    .put("position_vertical", step.getSignaturePositionVertical()));
        }

        JSONObject request = new JSONObject()
                .put("name", signatureData.getName())
                .put("company", desk.getCompanyName())
                .put("callback_url", configuration.getCallBackURL())
                .put("expires_in_ms", desk.getExpiresOnInMilliSeconds())
                .put("send_signed_to_collaborators", desk.getCollabotatorIsReceiveSignedDocs())
                .put("requester_email", signatureData.getEmailPersonRequestingSignature())
                .put("file_name", signatureData.getDocumentRepositoryEntry().getFileName())
                .put("steps", steps);
        // Captured before the file is added, so history rows keep the request without the Base64
        // document.
        String dataSent = request.toString();
        request.put("file", Base64.encodeBase64String(signatureData.getDocumentRepositoryEntry().getBytes()));

        try {
            Timestamp now = new Timestamp(System.currentTimeMillis());
            ExternalSystemSignature call = new ExternalSystemSignature();
            call.setBusinessId(signatureData.getBusinessID());
            call.setBusinessImplementation(signatureData.getBusinessImplementation());
            call.setModule(signatureData.getBusinessImplementation());
            call.setCodePersonReqSign(StringUtils.toStringOrNull(signatureData.getCodePersonRequestingSignature()));
            call.setUserName(signatureData.getUserName());
            call.setDocumentId(signatureData.getDocumentRepositoryEntry().getId());
            call.setCreationDate(now);
            call.setStatus(ExternalSystemSignatureLoggerStatus.AGUARDA_ASSINATURA.getId());
            call.setStatusDate(now);
            // Stored before the desk is contacted so that a failed send can still be recorded
            // against this call. The instance insert returns replaces the local one and is the one
            // updated afterwards.
            call = ExternalSystemSignature.getDataSetInstance().insert(call);

            String answer;
            try {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json");
                headers.put("X-Api-Key", desk.getApiKey());
                headers.put("X-Client-Secret", desk.getClientSecret());
                // productionMode picks the base URL: true uses the production URL, false the
                // homologation URL, with "/documents" appended either way.
                answer = HttpUtils.post((configuration.getProductionMode() ? desk.getDigitalSignSigningDeskProductionModeURL()
                        : desk.getDigitalSignSigningDeskHomologationModeURL()) + "/documents", headers, request.toString());
            } catch (Exception e) {
                // Any exception from the post cancels the call, logs the message, and writes a
                // history row with the data sent and nothing received before it is reported.
                call.setStatus(ExternalSystemSignatureLoggerStatus.CANCELED.getId());
                call.setStatusDate(new Timestamp(System.currentTimeMillis()));
                call.setInternalErrorLog(e.getMessage());
                ExternalSystemSignature.getDataSetInstance().update(call);
                addHistory(call, dataSent, null);
                throw new ExternalSystemSignatureException("The signing desk did not take the document: " + e.getMessage(), e);
            }

            // This id is what later notifications carry under NOTIFICATION_DOCUMENT_ID.
            // JSONObject.getString throws a runtime JSONException when the answer lacks it, and
            // this method does not catch it.
            call.setExternalSystemId(new JSONObject(answer).getString("id"));
            ExternalSystemSignature.getDataSetInstance().update(call);
            // For a successful send, the history row holds the request without the file and the
            // desk's whole answer.
            addHistory(call, dataSent, answer);
        } catch (DataSetException e) {
            throw new ExternalSystemSignatureException("The signature call could not be recorded", e);
        }
    }
}
