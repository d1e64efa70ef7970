package prisaro.artacomputer.com.childrenpark.model;

import com.bignerdranch.expandablerecyclerview.model.Parent;

import java.util.List;

/**
 * Parent row for the expandable recycler view that pairs a section name with its SubsectionModel
 * children. Every section starts collapsed because isInitiallyExpanded always returns false.
 */
public class SectionModel implements Parent<SubsectionModel> {

    private List<SubsectionModel> mData;
    private String name;

    public SectionModel(String name, List<SubsectionModel> data) {
        mData = data;
        this.name = name;
    }

    @Override
    public List<SubsectionModel> getChildList() {
        // Returns the same list given to the constructor, so later changes to that list show up
        // here.
        return mData;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean isInitiallyExpanded() {
        return false;
    }
}
