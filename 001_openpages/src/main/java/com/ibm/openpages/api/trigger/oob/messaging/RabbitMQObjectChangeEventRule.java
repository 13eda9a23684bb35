package com.ibm.openpages.api.trigger.oob.messaging;

import com.ibm.openpages.api.trigger.events.AssociateResourceEvent;
import com.ibm.openpages.api.trigger.events.CreateResourceEvent;
import com.ibm.openpages.api.trigger.events.DeleteResourceEvent;
import com.ibm.openpages.api.trigger.events.DisassociateResourceEvent;
import com.ibm.openpages.api.trigger.events.UpdateResourceEvent;
import com.ibm.openpages.api.trigger.ext.DefaultRule;
import com.openpages.aurora.common.AuroraEnv;

/**
 * Rule of the triggers of {@link RabbitMQObjectChangeEventHandler}: applies to the events it publishes (creates and
 * updates of objects, not folders; deletes, associates and disassociates) while publishing to RabbitMQ is enabled by
 * the server property <code>rabbitmq.updates.enabled</code>.
 */
public class RabbitMQObjectChangeEventRule extends DefaultRule {

    @Override
    public boolean isApplicable(CreateResourceEvent event) {
        return isEnabled() && !event.getResource().isFolder();
    }

    @Override
    public boolean isApplicable(UpdateResourceEvent event) {
        return isEnabled() && !event.getResource().isFolder();
    }

    @Override
    public boolean isApplicable(DeleteResourceEvent event) {
        return isEnabled();
    }

    @Override
    public boolean isApplicable(AssociateResourceEvent event) {
        return isEnabled();
    }

    @Override
    public boolean isApplicable(DisassociateResourceEvent event) {
        return isEnabled();
    }

    private boolean isEnabled() {
        return Boolean.parseBoolean(AuroraEnv.getProperty("rabbitmq.updates.enabled", "false"));
    }
}
