package com.belroria.blue.infra.models;

import java.util.Locale;
import java.util.Objects;

import unnamed.MailAccount;

/**
 * The filter of a conversation list view. Two filters are equal when all their fields are.
 */
public class InfraFilter {
    public boolean disableConvs;
    public String search;
    public int clusterId = -1;
    public String viewableMessages;
    public String clusterMode;
    public boolean services;
    public String specialFolder;
    public boolean peopleView;

    public void setViewableMessages(MailAccount.FilterType filterType) {
        viewableMessages = filterType == null ? null : filterType.name().toLowerCase(Locale.US);
    }

    public void setClusterMode(String clusterMode) {
        this.clusterMode = clusterMode;
    }

    public void setServices(boolean services) {
        this.services = services;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof InfraFilter)) {
            return false;
        }
        InfraFilter other = (InfraFilter) o;
        return disableConvs == other.disableConvs && clusterId == other.clusterId && services == other.services
                && peopleView == other.peopleView && Objects.equals(search, other.search)
                && Objects.equals(viewableMessages, other.viewableMessages)
                && Objects.equals(clusterMode, other.clusterMode)
                && Objects.equals(specialFolder, other.specialFolder);
    }

    @Override
    public int hashCode() {
        return Objects.hash(disableConvs, search, clusterId, viewableMessages, clusterMode, services, specialFolder, peopleView);
    }
}
