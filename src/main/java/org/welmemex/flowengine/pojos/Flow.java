/*
 * Maps a Flow XML element: a required id, an optional initializer id and title, and an inline list
 * of Stage elements. Both stage lookups scan that list in document order and throw STAGE_NOT_FOUND
 * when nothing matches.
 */
package org.welmemex.flowengine.pojos;

import android.text.TextUtils;

import flow.engine.ads.exceptions.FlowException;
import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.List;

@Root(name = "Flow")
public class Flow {

    @Attribute(name = "id")
    private String id;

    @Attribute(name = "initializerId", required = false)
    private String initializerId;

    @Attribute(name = "title", required = false)
    private String title;

    @ElementList(inline = true)
    private List<Stage> stages;

    public String getId() {
        return this.id;
    }

    public Stage getInitialStage() {
        // Returns the first stage flagged isInitial, so later flagged stages are never reached;
        // with none flagged, the exception below is thrown.
        for (Stage stage : this.stages) {
            if (stage.isInitial()) {
                return stage;
            }
        }
        throw new FlowException(FlowException.Reason.STAGE_NOT_FOUND);
    }

    public String getInitializerId() {
        return this.initializerId;
    }

    public Stage getStage(String id) {
        // A null or empty id skips the search and ends in the same STAGE_NOT_FOUND exception as an
        // id that matches no stage.
        if (!TextUtils.isEmpty(id)) {
            for (Stage stage : this.stages) {
                if (stage.getId().equals(id)) {
                    return stage;
                }
            }
        }
        throw new FlowException(FlowException.Reason.STAGE_NOT_FOUND);
    }

    public List<Stage> getStages() {
        return this.stages;
    }

    public String getTitle() {
        return this.title;
    }
}
