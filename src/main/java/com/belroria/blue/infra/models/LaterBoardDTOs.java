package com.belroria.blue.infra.models;

import org.json.JSONArray;

/**
 * The data sent to the infra layer for the later board: special folders, tags and columns.
 */
public final class LaterBoardDTOs {
    private LaterBoardDTOs() {
    }

    public static class SpecialFolderDataDTO {
        public final String service;

        public SpecialFolderDataDTO(String service) {
            this.service = service;
        }
    }

    public static class SetSpecialFolderDataDTO {
        public final Long specialFolder;
        public final JSONArray folders;
        public final SpecialFolderDataDTO specialFolderData;

        public SetSpecialFolderDataDTO(Long specialFolder, JSONArray folders, SpecialFolderDataDTO specialFolderData) {
            this.specialFolder = specialFolder;
            this.folders = folders;
            this.specialFolderData = specialFolderData;
        }
    }

    public static class SetTaskTagDTO {
        public final String accountId;
        public final String tag;
        public final String name;
        public final String previousTag;
        public final String nextTag;

        public SetTaskTagDTO(String accountId, String tag, String name, String previousTag, String nextTag) {
            this.accountId = accountId;
            this.tag = tag;
            this.name = name;
            this.previousTag = previousTag;
            this.nextTag = nextTag;
        }
    }

    public static class CreateTagDTO {
        public final String accountId;
        public final String name;
        public final String previousTag;
        public final String nextTag;

        public CreateTagDTO(String accountId, String name, String previousTag, String nextTag) {
            this.accountId = accountId;
            this.name = name;
            this.previousTag = previousTag;
            this.nextTag = nextTag;
        }
    }

    public static class DeleteTagDTO {
        public final String accountId;
        public final String tag;

        public DeleteTagDTO(String accountId, String tag) {
            this.accountId = accountId;
            this.tag = tag;
        }
    }

    public static class RenameColumnDTO {
        public final String accountId;
        public final String tag;
        public final String name;

        public RenameColumnDTO(String accountId, String tag, String name) {
            this.accountId = accountId;
            this.tag = tag;
            this.name = name;
        }
    }
}
