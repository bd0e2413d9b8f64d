#!/usr/bin/env python3
"""Stand-ins, listening on 127.0.0.1 only, for the servers the app talks to.

  8000  track search      GET  /api/v1/search?q=        (MusicRepository.searchApi)
  8003  stream links      POST /download {"url": ...}   (MusicRepository.downloadApi)
        and audio files   GET  /audio/ID.wav
  8004  lyrics, lrclib's  GET  /api/search?q=           (MusicRepository.lrclibApi)
  8005  accounts and      POST /login /register /update_profile /save_playlist,
        shared playlists  GET  /get_playlist?id= /avatar/ID   (GalvivoApi)

Every answer is computed from the request, the catalog in stubs/catalog.json and what was
registered while it runs. Start them all with: python3 stubs/stubs.py
"""
import io
import json
import os
import re
import threading
import unicodedata
import uuid
import wave
from base64 import b64decode
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

CATALOG = json.load(open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "catalog.json"), encoding="utf-8"))
BY_ID = {t["id"]: t for t in CATALOG}
users = {}  # id -> {id, name, email, avatar, pass}
avatars = {}  # user id -> image bytes
playlists = {}  # id -> {id, title, cover, tracks, user_id}


def words(text):
    plain = unicodedata.normalize("NFKD", text.lower()).encode("ascii", "ignore").decode()
    return {w for w in re.findall(r"[a-z0-9]+", plain) if len(w) > 2}


def matches(query, whole=False):
    """Catalog tracks sharing words with the query, most shared words first; with whole, only the
    tracks whose title and artist words all stand in the query."""
    q = words(query)
    scored = [(len(q & words(t["title"] + " " + t["artist"])), i) for i, t in enumerate(CATALOG)
              if not whole or words(t["title"] + " " + t["artist"]) <= q]
    return [CATALOG[i] for score, i in sorted(scored, key=lambda s: (-s[0], s[1])) if score > 0]


def silence(seconds):
    out = io.BytesIO()
    with wave.open(out, "wb") as w:
        w.setnchannels(1), w.setsampwidth(1), w.setframerate(8000)
        w.writeframes(b"\x80" * 8000 * seconds)
    return out.getvalue()


def public(user):
    return {k: user[k] for k in ("id", "name", "email", "avatar")}


class Handler(BaseHTTPRequestHandler):
    def log_message(self, *args):
        pass

    def reply(self, status, body, ctype="application/json"):
        data = body if isinstance(body, bytes) else json.dumps(body, ensure_ascii=False).encode()
        self.send_response(status)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def base(self):
        return "http://" + self.headers.get("Host", "127.0.0.1:%d" % self.server.server_port)

    def do_GET(self):
        self.route("GET", {k: v[0] for k, v in parse_qs(urlparse(self.path).query).items()})

    def do_POST(self):
        raw = self.rfile.read(int(self.headers.get("Content-Length", 0))).decode()
        if self.headers.get("Content-Type", "").startswith("application/json"):
            args = json.loads(raw or "{}")
        else:
            args = {k: v[0] for k, v in parse_qs(raw, keep_blank_values=True).items()}
        self.route("POST", args)

    def route(self, method, args):
        path = urlparse(self.path).path
        handler = getattr(self, "%s_%s" % (self.server.service, method.lower()), None)
        answer = handler(path, args) if handler else None
        self.reply(*answer) if answer else self.reply(404, {"detail": "Not found: " + path})

    def search_get(self, path, args):
        if path == "/api/v1/search":
            return 200, {"results": [{"id": t["id"], "title": t["title"], "artist": t["artist"]} for t in matches(args.get("q", ""))]}

    def download_post(self, path, args):
        if path == "/download":
            video = parse_qs(urlparse(args.get("url", "")).query).get("v", [""])[0]
            if video in BY_ID:
                return 200, {"is_success": True, "link": "%s/audio/%s.wav" % (self.base(), video), "detail": None}
            return 200, {"is_success": False, "link": None, "detail": "Faixa desconhecida: " + video}

    def download_get(self, path, args):
        track = BY_ID.get(path[len("/audio/"):-len(".wav")]) if path.startswith("/audio/") and path.endswith(".wav") else None
        if track:
            return 200, silence(track["duration"]), "audio/wav"

    def lyrics_get(self, path, args):
        if path == "/api/search":
            return 200, [{"id": i, "trackName": t["title"], "artistName": t["artist"], "duration": t["duration"],
                          "syncedLyrics": t.get("synced"),
                          "plainLyrics": t.get("plain") or re.sub(r"(?m)^\[[^]]*\]", "", t.get("synced", "")) or None}
                         for i, t in enumerate(matches(args.get("q", ""), whole=True)) if t.get("synced") or t.get("plain")]

    def accounts_get(self, path, args):
        if path == "/get_playlist" and args.get("id") in playlists:
            return 200, {k: v for k, v in playlists[args["id"]].items() if k != "user_id"}
        if path.startswith("/avatar/") and path[len("/avatar/"):] in avatars:
            return 200, avatars[path[len("/avatar/"):]], "image/png"

    def accounts_post(self, path, args):
        by_email = {u["email"].lower(): u for u in users.values()}
        if path == "/login":
            found = by_email.get(args.get("email", "").lower())
            if not found or found["pass"] != args.get("pass"):
                return 401, {"detail": "E-mail ou senha incorretos"}
            return 200, public(found)
        if path == "/register":
            if not args.get("name") or not args.get("email") or not args.get("pass"):
                return 400, {"detail": "Campos em falta"}
            if args["email"].lower() in by_email:
                return 409, {"detail": "E-mail já registado"}
            user = {"id": uuid.uuid4().hex[:12], "name": args["name"], "email": args["email"], "pass": args["pass"], "avatar": ""}
            users[user["id"]] = user
            self.set_avatar(user, args.get("avatarBase64"))
            return 200, public(user)
        if path == "/update_profile":
            user = users.get(args.get("id", ""))
            if not user:
                return 404, {"detail": "Utilizador desconhecido"}
            other = by_email.get(args.get("email", "").lower())
            if other and other is not user:
                return 409, {"detail": "E-mail já registado"}
            user.update(name=args.get("full_name") or user["name"], email=args.get("email") or user["email"], **{"pass": args.get("pass") or user["pass"]})
            self.set_avatar(user, args.get("avatarBase64"))
            return 200, public(user)
        if path == "/save_playlist":
            user = users.get(args.get("user_id", ""))
            if not user:
                return 404, {"detail": "Utilizador desconhecido"}
            try:
                json.loads(args.get("tracks", ""))
            except ValueError:
                return 400, {"detail": "tracks não é JSON"}
            playlists[args["id"]] = {"id": args["id"], "title": args.get("title", ""), "cover": args.get("cover", ""), "tracks": args["tracks"], "user_id": user["id"]}
            return 200, {k: v for k, v in playlists[args["id"]].items() if k != "user_id"}

    def set_avatar(self, user, encoded):
        if encoded:
            avatars[user["id"]] = b64decode(encoded)
            user["avatar"] = "%s/avatar/%s" % (self.base(), user["id"])


if __name__ == "__main__":
    servers = []
    for service, port in (("search", 8000), ("download", 8003), ("lyrics", 8004), ("accounts", 8005)):
        server = ThreadingHTTPServer(("127.0.0.1", port), Handler)
        server.service = service
        servers.append(server)
        threading.Thread(target=server.serve_forever, daemon=True).start()
    print("stubs listening on 127.0.0.1:8000, 8003, 8004, 8005", flush=True)
    threading.Event().wait()
